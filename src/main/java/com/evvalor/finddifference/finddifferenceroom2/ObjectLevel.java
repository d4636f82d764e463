/*
 * Holds the runtime state of one level being played: the differences loaded through
 * ControllerData, remaining hints and lives, time left, and a running score. Finding a difference
 * adds points, a pending hint lowers the points of the next find, and each lost life subtracts a
 * fixed penalty. The caller updates the remaining time through setTimeC and calls
 * CalculateFinalScore at the end to turn the score into a rating.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ObjectLevel {
	private int  	id;
	private int  	hints 	 = ObjectLevel.TOTAL_HINTS;
	private int  	lives 	 = ObjectLevel.TOTAL_LIVES;
	private long 	timeT 	 = ObjectLevel.TOTAL_TIME  * ObjectLevel.SEC_TO_MS;
	/**
	 * Relies on timeT being initialised on the line above, so a level starts with the full 180000
	 * ms.
	 */
	private long 	timeC 	 = timeT;
	private int  	hintsV;			//Hint value in score
	private int  	livesV;			//Life value in score
	private int		diffs;
	private int 	finds;
	private int		scoreT;	 		//Total score
	private int		scoreC;			//Current score
	private int		rating;
	private String	picFrom;
	private String	picName;
	private String	picUrl;
	private List<ObjectDifference> differences;
	private boolean hintedFlag;

	static final int TOTAL_TIME 		= 180;
	static final int TOTAL_HINTS 	= 3;
	static final int TOTAL_LIVES 	= 3;
	static final int FIND_SCORE_VALUE= 100;
	static final int HURRY_TIME		= 30;
	static final int SEC_TO_MS		= 1000;

	public ObjectLevel(Context context, int level) {
		this.id = level;
		//Initialize
		ControllerData control = new ControllerData(context);
		this.differences= control.loadDifferences(level);
		this.diffs 		= this.differences.size();
		this.finds 		= 0;
		this.scoreT  	= this.diffs * ObjectLevel.FIND_SCORE_VALUE;
		this.scoreC		= 0;
		this.rating		= 0;
		this.hintedFlag = false;
		// Hint and life penalties scale with the level; e.g. 5 differences give scoreT 500, hintsV
		// 250/3 = 83 and livesV 125/2 = 62.
		this.hintsV		= ((int) (this.scoreT * 0.5)) / ObjectLevel.TOTAL_HINTS;
		this.livesV		= ((int) (this.scoreT * 0.25))/ 2;
		//Load pic data
		ArrayList<String> data = control.loadPicData(level);
		// The level must exist in the XML, because an empty pic list makes get(0) throw.
		this.picFrom 	= data.get(0);
		this.picName 	= data.get(1);
		this.picUrl 	= data.get(2);
	}

	public void setTimeC(long timeC) {
		this.timeC = timeC;
	}

	public void scaleBy(double scale) {
		for(ObjectDifference element:this.differences) {
			element.scaleBy(scale);
		}
	}

	public void setFinded(int index) {
		this.differences.get(index).setFinded();
		this.finds++;
		// A hint's penalty falls on the first find after it, whichever difference that is, and
		// then the flag clears.
		if(hintedFlag) {
			hintedFlag = false;
			this.scoreC = this.scoreC + ObjectLevel.FIND_SCORE_VALUE - this.hintsV;
		} else {
			this.scoreC = this.scoreC + ObjectLevel.FIND_SCORE_VALUE;
		}
	}

	public int useHint() {
		int index = -1;
		if(this.hints>0) {
			int notFinded = 0;
			for(ObjectDifference element:this.differences) {
				if(!element.getFinded() && !element.getHinted()) {
					notFinded++;
				}
			}
			if(notFinded>0) {
				Random rand = new Random();
				do {
					// Retries random indices until it lands on one neither found nor hinted; the
					// count above ensures such an index exists. The method returns -1 when no
					// hints remain or no difference qualifies.
					index = rand.nextInt(this.diffs);
				}
				while(this.differences.get(index).getFinded() || this.differences.get(index).getHinted());
				this.hints--;
				this.differences.get(index).setHinted();
				this.hintedFlag = true;
			}
		}
		return index;
	}

	public void susLife() {
		if(this.lives>0) {
			this.lives--;
			// The score can drop below zero; once lives reach 0, further calls change nothing.
			this.scoreC = this.scoreC - this.livesV;
		}
	}

	//Get ObjectDifference by array index
	public ObjectDifference getDifference(int index) {
		return this.differences.get(index);
	}

	public void CalculateFinalScore() {
		//Calculate rating
		double proportion = (double) (this.scoreC * 4) / this.scoreT;
		this.rating = (int) Math.round(proportion);
		if(this.rating>4) {
			this.rating = 4;
		}
		//Extra point when no life lost, no hint used and time left
		if(this.lives==ObjectLevel.TOTAL_LIVES && this.hints==ObjectLevel.TOTAL_HINTS && this.timeC>=this.getTimeH()) {
			this.rating++;
		}
	}

	public int getId() {
		return id;
	}
	public long getTimeT() {
		return timeT;
	}
	public long getTimeC() {
		return timeC;
	}
	public int getTimeH() {
		return ObjectLevel.HURRY_TIME*ObjectLevel.SEC_TO_MS;
	}
	public int getLives() {
		return this.lives;
	}
	public int getHints() {
		return this.hints;
	}
	public int getDiffs() {
		return this.diffs;
	}
	public int getFinds() {
		return this.finds;
	}
	public int getScore() {
		return this.scoreC;
	}
	public int getRating() {
		return this.rating;
	}
	public String getPicFrom() {
		return this.picFrom;
	}
	public String getPicName() {
		return this.picName;
	}
	public String getPicUrl() {
		return this.picUrl;
	}
}
