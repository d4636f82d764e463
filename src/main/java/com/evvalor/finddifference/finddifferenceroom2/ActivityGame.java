/*
 * Runs one level of a spot-the-difference game. It reads the level index and progress values from
 * the launching intent, loads two paired images, and matches taps against the level's difference
 * regions. The countdown timer starts only after the first window focus has sized the play area,
 * and it drives the clock, the progress bar and the time-out loss. Misses cost lives, while taps
 * on a difference and hints count toward the win. Shared pause and game-over flags gate taps,
 * pausing and back handling. On game end it saves better results, may unlock the next level, and
 * reports choices back through a result intent.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class ActivityGame extends Activity {

	/*delay时间说明
	 * GAMEOVER_DELAY_A： 150 游戏结束到播放结果音效的延迟
	 * GAMEOVER_DELAY_B： 1500 播放结果音效之后到显示结果的延迟
	 */
	public static final int GAMEOVER_DELAY_A = 150;	
	public static final int GAMEOVER_DELAY_B = 1500;	

	private ControllerAudio audio;
	private WidgetDifferenceView imageA, imageB;
	private RelativeLayout gameportView, pauseMask, gameoverMask;
	private TextView labelScore, labelStatus, labelClock;
	private Button btnHint;
	private ProgressBar bar;
	private ObjectLevel level;
	private CountDownTimer timer;
	private Handler timerHandler;
	/**
	 * A single Runnable instance is kept so that postDelayed and removeCallbacks refer to the same
	 * object; removing a different instance would leave a pending timer start queued.
	 */
	final Runnable timerEvent = new TimerEventRunnable();
	/**
	 * Filled over the activity's life, first with the position and later with flags such as
	 * updated, unlocked, playNext or retry, and returned through setResult only on the win, next
	 * and retry paths.
	 */
	private Intent resultIntent;
	
	private static final int VIBRATOR_DURATION = 500;

	/**
	 * prepareUiFlag stays true until the first focus gain lays out the board. hurryFlag makes the
	 * hurry styling switch happen once. backFlag tells onPause to stop the clock instead of
	 * showing the pause mask. keepMusic stops onPause from pausing audio when moving to another
	 * screen, and onResume clears it.
	 */
	private boolean 
	vibrateFlag, 
	winFlag, pauseFlag, gameoverFlag, prepareUiFlag, hurryFlag, backFlag, keepMusic;
	
	/**
	 * Both default to 0 when the extras are absent; a totalLevels of 0 hides the next button on a
	 * win and prevents unlocking.
	 */
	private int totalLevels, levelAt;
	
	private AdView mAdView;
	

	InterstitialAd mInterstitialAd;

	/**
	 * The interstitial loads asynchronously, so actionRetry and actionBackLose check isLoaded and
	 * act directly when it is not ready.
	 */
	public void loadInit(){
		mInterstitialAd = new InterstitialAd(ActivityGame.this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
		
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("210BB1C5AA938C04CF0A0E5410D44A80")        
        .build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_screen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		audio = ControllerAudio.getInstance();

		final Intent intent = getIntent();
		resultIntent = new Intent();
		// The position extra is zero-based and level ids are one-based, so position 4 opens level
		// 5; the raw position is echoed back to the caller.
		resultIntent.putExtra("position", intent.getIntExtra("position", 0));
		totalLevels = intent.getIntExtra("totalLevels", 0);
		levelAt = intent.getIntExtra("levelAt", 0);
		level = new ObjectLevel(this, intent.getIntExtra("position", 0)+1);

		//////////////////////////////////
		winFlag = pauseFlag = gameoverFlag = hurryFlag = backFlag = false;
		// While this is true, onWindowFocusChanged still has to size the board and start the
		// timer, and onPause skips auto-pausing.
		prepareUiFlag = true;

		vibrateFlag = new ControllerData(this).getVibrateFlag();

		gameportView = (RelativeLayout) findViewById(R.id.gameportView);
		pauseMask = (RelativeLayout) findViewById(R.id.pauseMask);
		gameoverMask = (RelativeLayout) findViewById(R.id.gameoverMask);
		labelScore = (TextView) findViewById(R.id.labelScore);
		labelStatus = (TextView) findViewById(R.id.labelStatus);
		labelClock = (TextView) findViewById(R.id.labelClock);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		btnHint = (Button) findViewById(R.id.btnHint);
		((TextView) findViewById(R.id.labelLevel)).setText(getString(R.string.level_text_name) + " " + level.getId());

		updateLabelScore();
		updateLabelStatus();
		updateLabelHint();
		labelClock.setText(formatTime(level.getTimeT()));
		// The bar's maximum is the total time, and onTick sets progress to the elapsed time, so
		// the bar fills as time runs out.
		bar.setMax((int) level.getTimeT());
		
		ToggleButton btnSound = (ToggleButton) findViewById(R.id.btnSound);
		// When both music and sound are off, the toggle is shown as muted and disabled; otherwise
		// it mirrors the current mute state.
		if(!audio.getMusicFlag() && !audio.getSoundFlag()) {
			btnSound.setChecked(true);
			btnSound.setEnabled(false);
		} else {
			btnSound.setChecked(audio.getMuteFlag());
		}

		imageA = (WidgetDifferenceView) findViewById(R.id.imageA);
		imageB = (WidgetDifferenceView) findViewById(R.id.imageB);
		
		// Decoding bounds only reads image A's pixel size without building a bitmap, and that same
		// width and height are passed for image B too.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("level_" + level.getId() + "a" , "drawable", getPackageName()), options);
		
		imageA.setImageResource(getResources().getIdentifier("level_" + level.getId() + "a" , "drawable", getPackageName()), options.outWidth, options.outHeight);
		imageB.setImageResource(getResources().getIdentifier("level_" + level.getId() + "b" , "drawable", getPackageName()), options.outWidth, options.outHeight);
		
		// Both listeners pass the raw event to processTouch, so a tap on either image is tested
		// against the same difference coordinates.
		imageA.setOnTouchListener(new TouchListenerA());
		imageB.setOnTouchListener(new TouchListenerB());

		timerHandler = new Handler();

		////////advertise        
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("418955ED90A5C29741F20BEBA82B08CB")        
        .build();
        
        mAdView.loadAd(adRequest);
        
        loadInit();
	}

	////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();
		audio.resume();
		keepMusic = false;
		if(mAdView!=null) mAdView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!keepMusic) audio.pause();
		// Acts only during live play. After a back press it just stops the clock and any pending
		// start. Otherwise it auto-pauses and checks the pause toggle so the button matches the
		// state, but only once the board is prepared.
		if(checkFlags()) {
			if(backFlag) {
				timer.cancel();
				timerHandler.removeCallbacks( this.timerEvent );
			} else {
				if(!prepareUiFlag) {
					pauseGame();
					((ToggleButton) findViewById(R.id.btnPause)).setChecked(true);
				}
			}
		}
		if(mAdView!=null) mAdView.pause();
	}

	////////////////////////////////////////////////////////////

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdView!=null) mAdView.destroy();
	}

	////////////////////////////////////////////////////////////
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus gain, when the views have measured sizes. Difference
		// coordinates are scaled by image A's display scale to match touch coordinates. The board
		// width is one image width plus horizontal padding, and its height is two stacked images
		// plus the progress bar and vertical padding. The clock starts 1000 ms later.
		if(hasFocus && prepareUiFlag) {
			prepareUiFlag = false;

			level.scaleBy(imageA.getScale());

			RelativeLayout.LayoutParams params = 
					(RelativeLayout.LayoutParams) gameportView.getLayoutParams();
			params.width = imageA.getViewWidth() + 
					gameportView.getPaddingLeft() + gameportView.getPaddingRight();
			params.height = imageA.getViewHeight()*2 + 
					bar.getMeasuredHeight() + gameportView.getPaddingTop() + gameportView.getPaddingBottom();
			gameportView.setLayoutParams(params);
			gameportView.setVisibility(View.VISIBLE);

			startTimer(1000);
		}
	}

	////////////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		audio.playClick();
		keepMusic = true;
		backFlag = true;
		// After game over, back leaves only on a win, returning RESULT_OK; on a loss it is
		// ignored, so the lose-screen buttons must be used. During play the default back closes
		// the activity without a result.
		if(gameoverFlag) {
			if(winFlag) {
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	////////////////////////////////////////////////////////////

	class TouchListenerA implements ImageView.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_DOWN is handled, so one tap is judged once and costs at most one life.
			if(event.getAction() != MotionEvent.ACTION_DOWN) return false;
			processTouch(event);
			return true;
		}
	}

	////////////////////////////////////////////////////////////	

	class TouchListenerB implements ImageView.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() != MotionEvent.ACTION_DOWN) return false;
			processTouch(event);
			return true;
		}
	}

	////////////////////////////////////////////////////////////

	public void processTouch(MotionEvent event) {
		// Differences are scanned in order, skipping found ones, and the loop breaks at the first
		// hit, so id holds the matched index. A non-zero type is a rectangle centred on (x, y),
		// and sqrt of a square is just the absolute distance: with width 40, height 20 and centre
		// (100, 50), a tap at (115, 58) hits because 15 <= 20 and 8 <= 10. Type 0 is a circle
		// tested by straight-line distance against the radius.
		if(checkFlags()) {
			double posX = 0;
			double posY = 0;

			boolean findFlag = false;
			int id = 0;

			for (id = 0; id < level.getDiffs(); id++) {
				ObjectDifference diff = level.getDifference(id);
				if(diff.getFinded()) continue;
				posX = diff.getX();
				posY = diff.getY();
				if(diff.getType() != 0) {
					double difX = Math.sqrt(Math.pow(posX - event.getX(), 2));
					double difY = Math.sqrt(Math.pow(posY - event.getY(), 2));
					if(difX <= diff.getWidth() / 2 && difY <= diff.getHeight() / 2) {
						findFlag = true;
						break;
					}
				} else {
					double diffRadius = Math.sqrt(Math.pow(posX - event.getX(), 2) + 
							(Math.pow(posY - event.getY(), 2)));
					if(diffRadius <= diff.getRadius()) {
						findFlag = true;
						break;
					}
				}
			}

			// A hit is marked at the difference's centre on both images; a miss is marked at the
			// tap point, costs a life, and vibrates if enabled.
			if(findFlag) {
				audio.playFind();
				imageA.touchView(true, (float) posX, (float) posY);
				imageB.touchView(true, (float) posX, (float) posY);
				addFind(id);
			} else {
				audio.playMiss();
				imageA.touchView(false, event.getX(), event.getY());
				imageB.touchView(false, event.getX(), event.getY());
				susLife();
				if(vibrateFlag)((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATOR_DURATION);
			}
		}
    }

	////////////////////////////////////////////////////////////

    public void picInfo(View view) {
    	// Empty picture fields are shown as a dash in the dialog.
    	String from = ( !level.getPicFrom().equalsIgnoreCase("") ? level.getPicFrom() : "-" );
    	String name = ( !level.getPicName().equalsIgnoreCase("") ? level.getPicName() : "-" );
    	String url = ( !level.getPicUrl().equalsIgnoreCase("") ? level.getPicUrl() : "-" );
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.pic_info_title))
		.setMessage(getString(R.string.pic_info_from) + ": " + from + "\n\n" +
				getString(R.string.pic_info_name) + ": " + name + "\n\n" +
				getString(R.string.pic_info_url) + ": " + url);
		builder.setPositiveButton(getString(R.string.adalert_button), null);
		builder.setCancelable(false);
		builder.create().show();
    }

	////////////////////////////////////////////////////////////	

	public void useHint(View view) {
		// level.useHint returns the index of the revealed difference, or -1 when none is given.
		// The hint then counts as a find through addFind, which may end the game, and the button
		// is disabled once no hints remain.
		int id = level.useHint();
		if(id > -1){
			audio.playHint();
			updateLabelHint();
			imageA.drawHint(level.getDifference(id).getX(), level.getDifference(id).getY());
			imageB.drawHint(level.getDifference(id).getX(), level.getDifference(id).getY());
			addFind(id);
			if(level.getHints() <= 0)
				btnHint.setEnabled(false);
		}
	}

	////////////////////////////////////////////////////////////	

	public void toggleSound(View view) {
		audio.setMuteFlag(!audio.getMuteFlag());
		audio.playClick();
	}

	////////////////////////////////////////////////////////////	

	public void togglePause(View view) {
		audio.playClick();
		if(pauseFlag) {
			unpauseGame();
		} else {
			pauseGame();
		}
	}

	////////////////////////////////////////////////////////////	

	private void pauseGame() {
		// The board is hidden so the images cannot be studied while the clock is stopped. Hint is
		// disabled only if hints remain, since at zero it is already disabled. timer can still be
		// null if pause is pressed before the first focus gain, and any delayed start still
		// pending is removed.
		pauseFlag = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gameportView.setVisibility(View.GONE);
		pauseMask.setVisibility(View.VISIBLE);
		if(level.getHints() > 0)
			btnHint.setEnabled(false);
		if(timer != null)
			timer.cancel();
		timerHandler.removeCallbacks( this.timerEvent );
	}

	////////////////////////////////////////////////////////////	

	private void unpauseGame() {
		pauseFlag = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gameportView.setVisibility(View.VISIBLE);
		pauseMask.setVisibility(View.GONE);
		if(level.getHints() > 0)
			btnHint.setEnabled(true);
		// Restarts at once from the remaining time that onTick last stored in the level.
		startTimer(0);
	}

	////////////////////////////////////////////////////////////	

	public void actionNext(View view) {
		keepMusic = true;
		audio.playClick();
		resultIntent.putExtra("playNext", true);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	////////////////////////////////////////////////////////////	

	public void actionRetry(View view) {
		// If the interstitial is ready, the retry waits until the ad is closed; otherwise it
		// happens right away.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					retryLevel();
				}
			});
			mInterstitialAd.show();
			
        }else{
        	retryLevel();
        }
	}
	public void retryLevel(){
		keepMusic = true;
		audio.playClick();
		resultIntent.putExtra("retry", true);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	////////////////////////////////////////////////////////////

	public void actionBackWin(View view) {
		keepMusic = true;
		audio.playClick();
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	////////////////////////////////////////////////////////////	

	public void actionBackLose(View view) {
		// Same ad pattern as retry. backLoseLevel finishes without calling setResult, so the
		// caller receives RESULT_CANCELED.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					backLoseLevel();
				}
			});
			mInterstitialAd.show();
			
        }else{
        	backLoseLevel();
        }
		
		
		
	}

	public void backLoseLevel(){
		keepMusic = true;
		audio.playClick();
		finish();
	}

	////////////////////////////////////////////////////////////	

	private void updateLabelScore() {
		// A negative score is shown as 0, but the level's stored score is left unchanged.
		int score = level.getScore();
		if(score < 0) score = 0;
		labelScore.setText(getString(R.string.level_text_score) + " " + score);
	}

	////////////////////////////////////////////////////////////	

	private void updateLabelStatus() {
		labelStatus.setText(level.getFinds() + "/" + level.getDiffs());
	}

	////////////////////////////////////////////////////////////	

	private void updateLabelHint() {
		btnHint.setText(Integer.toString(level.getHints()));
	}

	////////////////////////////////////////////////////////////	

	private boolean checkFlags() {
		if(!gameoverFlag && !pauseFlag)
			return true;
		else
			return false;
	}

	////////////////////////////////////////////////////////////	

	private void startTimer(long timerDelay) {		
		
		// A new timer is built from the current remaining time on each call, which is how resuming
		// continues where the pause left off. It ticks every 100 ms, writes the remaining time
		// back to the level, sets progress to total minus remaining, and switches once to the
		// hurry colour and sprite when the remaining time drops to the hurry threshold. A positive
		// delay posts the start through timerEvent.
		timer = new CountDownTimer(level.getTimeC(), 100) {
			public void onTick(long timerMillis) {
				level.setTimeC(timerMillis);
				labelClock.setText(formatTime(timerMillis));
				bar.setProgress((int)(level.getTimeT() - level.getTimeC()));
				if(!hurryFlag && level.getTimeC() <= level.getTimeH()) {
					hurryFlag = true;
					labelClock.setTextColor(getResources().getColor(R.color.hurry));
					((ImageView) findViewById(R.id.spriteClock)).setImageResource(R.drawable.sprite_clock_hurry);
				}
				Log.e("startTimer",""+timerMillis);
			}

			public void onFinish() {
				Log.e("onFinish","call");
				labelClock.setText("00:00");
				bar.setProgress((int)(level.getTimeT()));
				gameOver(false);
			}
		};
		
		if(timerDelay > 0) {
			timerHandler.postDelayed( this.timerEvent, timerDelay );
		} else {
			timer.start();
		}
	}

	////////////////////////////////////////////////////////////	

	private String formatTime(long timerMillis) {
		// For example, 95500 ms gives m = 1 and s = 35, which formats as "01:35"; minutes wrap at
		// 60.
		int time = (int) timerMillis;
		int m = time / 60000 % 60;
		int s = time / 1000 % 60;
		String t = "";
		if(m < 10) t += "0";
		t += String.valueOf(m);
		if(s < 10) {
			t += ":0" + String.valueOf(s);
		} else {
			t += ":" + String.valueOf(s);
		}
		return String.format(Locale.US, "%s", t);
	}

	////////////////////////////////////////////////////////////	

	private void addFind(int position) {
		// The game is won as soon as the number of finds equals the number of differences.
		level.setFinded(position);
		updateLabelStatus();
		updateLabelScore();
		if(level.getFinds() == level.getDiffs())
			gameOver(true);
	}

	////////////////////////////////////////////////////////////	

	private void susLife() {
		// The lives sprite is picked by drawable name using the remaining count, and reaching zero
		// lives ends the game as a loss.
		level.susLife();
		updateLabelScore();
		int lives = level.getLives();
		((ImageView) findViewById(R.id.spriteLives)).setImageResource(getResources().getIdentifier("sprite_lives_" + lives , "drawable", getPackageName()));
		if(lives == 0)
			gameOver(false);
	}

	////////////////////////////////////////////////////////////	

	private void gameOver(boolean win) {
	
		final RelativeLayout layout;
		// The flags are set first, so checkFlags blocks further taps and onPause no longer pauses.
		gameoverFlag = true;
		winFlag = win;
		timer.cancel();
		timerHandler.removeCallbacks( this.timerEvent );
		btnHint.setEnabled(false);
		findViewById(R.id.btnPause).setEnabled(false);
		if(win) {
			// The final score is computed before it is compared with the saved data.
			level.CalculateFinalScore();
			layout = (RelativeLayout) findViewById(R.id.winMask);
			
			// The next button is hidden on the last level, or when the total number of levels is
			// unknown.
			if(totalLevels == 0 || level.getId() == totalLevels){
				findViewById(R.id.btnLevelNext).setVisibility(View.GONE);
			}
			ControllerData controller = new ControllerData(this);
			int prevScore = controller.getLevelScore(level.getId());
			int prevRating = controller.getLevelRating(level.getId());
			// Saves when either the score or the rating beats the stored values, and reports the
			// new values to the caller.
			if(level.getScore() > prevScore || level.getRating() > prevRating) {
				controller.updateLevelData(level.getId(), level.getScore(), level.getRating());
				resultIntent.putExtra("updated", true);
				resultIntent.putExtra("score", level.getScore());
				resultIntent.putExtra("rating", level.getRating());
			}
			
			// Unlocks only when this is the furthest level reached, a next level exists, and that
			// level is still locked.
			if(level.getId() == levelAt && level.getId() < totalLevels && controller.getLevelLocked(levelAt+1)) {
				controller.updateLevelLocked(levelAt+1);
				resultIntent.putExtra("unlocked", true);
			}
		} else {
			layout = (RelativeLayout) findViewById(R.id.loseMask);
		}
		// The nested delays play the result sound, then refresh the score label to its final value
		// and show the win or lose mask.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(winFlag) {
					audio.playWin();
				} else {
					audio.playLose();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						updateLabelScore();
						gameportView.setVisibility(View.GONE);
						gameoverMask.setVisibility(View.VISIBLE);
						layout.setVisibility(View.VISIBLE);
					}
				}, ActivityGame.GAMEOVER_DELAY_B);
			}
		}, ActivityGame.GAMEOVER_DELAY_A);
	}
	
	////////////////////////////////////////////////////////////	
	
	class TimerEventRunnable implements Runnable {
		@Override
		public void run() {
			// Starts whatever timer the field holds when this runs, which is the timer most
			// recently built by startTimer.
			timer.start();
		}
	}
}
