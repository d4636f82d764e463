package com.evvalor.finddifference.finddifferenceroom2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ActivityLevels extends Activity
{
	/************
	* Constants *
	************/

	static final int PLAY_LEVEL_REQUEST = 0;
	private static final String FEEDBACK_EMAIL = "feedback@games.example";
	private static final String FEEDBACK_SUBJECT = "STD: ";
	private static final int FEEDBACK_TRIGGER = 10;


	/******************
	* Member varibles *
	******************/

	private ImageAdapterLevels adapter;
	private ControllerAudio audio;
	private List<ObjectLevelList> levels;
	private int totalLevels;
	private ImageView btnNext;
	private GridView gridview;
	private int levelAt, selectedPos, adUnlockPos;
	private boolean fromNext, keepMusic, feedbackFlag;
	LinearLayout lv_adview;
    private AdView mAdView1;
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	/****************************
	* Initialisation override *
	****************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levels_screen);

		audio = ControllerAudio.getInstance();

		// Initialisation
		fromNext = false;
		adUnlockPos = -1;

		// Load in data
		ControllerData data = new ControllerData(this);
		this.feedbackFlag = data.getFeedbackFlag();

		levels = data.loadLevels();
		totalLevels = levels.size();
		levelAt = data.getLevelAt();
		selectedPos = levelAt - 1;

		// State button
		btnNext = (ImageView) findViewById(R.id.btnNext);

		// Create grid adapter
		this.adapter = new ImageAdapterLevels(this, levels);


		// Reference the grid and bind to adapter
		gridview = (GridView)findViewById(R.id.gridView);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				// Not allow opening locked levels
				if (!levels.get(position).getLocked())
				{
					audio.playClick();
					playLevel(position);
				}
			}
		});

		if (levelAt == totalLevels)
		{
			btnNext.setEnabled(false);
		}
		else if (getIntent().getBooleanExtra("next", false))
		{
			fromNext = true;
			playNext();
		}

		// Open ad locked levels
		if (levels.get(0).getAdLocked())
		{
			actionAdLockAlert();
		}
		lv_adview= (LinearLayout)findViewById(R.id.lv_adview);

	    if (isNetworkAvailable())
	    {
	    	lv_adview.setVisibility(View.VISIBLE);
		    mAdView1=(AdView)findViewById(R.id.ad_view);
		    AdRequest adRequest=new AdRequest.Builder().build();
			mAdView1.loadAd(adRequest);

	    }
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Resume audio
		audio.resume();


		if (fromNext) {
			fromNext = false;
		} else {
			keepMusic = false;
		}

		// Scroll to last played level
		gridview.clearFocus();
		gridview.post(new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	gridview.setSelection(selectedPos);
		    	
		    	// Ask for feedback if first time 
		    	if (levelAt == FEEDBACK_TRIGGER && !feedbackFlag)
		    	{
		    		actionAskLike();
		    	}
		    }
		});
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Pause audio
		if (!keepMusic)
		{
			audio.pause();
		}
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (requestCode == PLAY_LEVEL_REQUEST)
    	{
           if (resultCode == RESULT_OK)
           {
        	   int levelPosition = data.getIntExtra("position", -1);
        	   if (levelPosition >= 0)
        	   {
        		   if (data.getBooleanExtra("retry", false))
        		   {
        			   fromNext = true;
        			   playLevel(levelPosition);
        		   }
        		   else
        		   {
        			   if (data.getBooleanExtra("updated", false))
        			   {
               			   int score = data.getIntExtra("score", -1);
               			   int rating = data.getIntExtra("rating", -1);

               			   if (score >= 0 && rating >= 0)
               			   {
               				   levels.get(levelPosition).setScore(score);
               				   levels.get(levelPosition).setRating(rating);

               				   // Unlock next level
                       		   if (data.getBooleanExtra("unlocked", false))
                       		   {
                       			  levels.get(levelPosition + 1).setLocked(false);
								   levelAt = levelPosition + 2;
                       		   }
               			   }

               			   // Disable next button if final level
               			   if (levelAt > totalLevels)
               			   {
               				btnNext.setEnabled(false);
               			   }

               			   adapter.notifyDataSetChanged();
        			   }
        			   
        			   // More games prompt for specific levels
        			   if ((levelPosition + 1) == 15 || (levelPosition + 1) == 25 || (levelPosition + 1) == 50 || (levelPosition + 1) == totalLevels)
        			   {
        				   actionMoreGames();
        			   }

        			   // Place cursor in front of opened level
        			   int nextPosition = levelPosition + 1;

        			   // Play next level, or update cursor
        			   if (data.getBooleanExtra("playNext", false))
        			   {
        				   fromNext = true;
            			   playLevel(nextPosition);
        			   }
        			   else if (nextPosition < totalLevels)
        			   {
        				   selectedPos = nextPosition;
        			   }
        		   }
        	   }
           }
       }
    }





	@Override
    public void onBackPressed()
	{
		super.onBackPressed();

		// Play back sound
	    audio.playClick();

	    // Mark no pausing music
		keepMusic = true;
    }





	/********************
	* Action listeners *
	********************/

	/**
	 * Begin next level in sequence
	 */
	public void playNext(View view)
	{
		// Play sound
        audio.playClick();

        playLevel(levelAt - 1);
	}








	/*******************
	* Action handlers *
	*******************/

	/**
	 * First time the player goes past the ad locked level
	 * as they have to go back and open these levels
	 */
	private void actionAdLockAlert()
	{
		btnNext.setEnabled(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.adalert_title))
			   .setMessage(getString(R.string.adalert_content));

		// Ok button
		builder.setPositiveButton(getString(R.string.adalert_button), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	btnNext.setEnabled(true);
            }
        });

		// Cannot leave prompt
		builder.setCancelable(false);

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	}


	/**
	 * Ask the player if they like the game
	 */
	private void actionAskLike()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.feedback_ask_like_title))
			   .setMessage(getString(R.string.feedback_ask_like_content));

		// Yes and no buttons
		builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionAskReview();
            }
        });
		builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionAskFeedback();
            }
        });

		// Cannot leave prompt
		builder.setCancelable(false);

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	}


	/**
	 * Ask the player if they want to review the game
	 */
	private void actionAskReview()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.feedback_ask_review_title))
			   .setMessage(getString(R.string.feedback_ask_review_content));

		// Yes and no buttons
		builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionReview();
            }
        });
		builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionThank();
            }
        });

		// Cannot leave prompt
		builder.setCancelable(false);

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	}


	/**
	 * Ask the player if they want to send feedback by email
	 */
	private void actionAskFeedback()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.feedback_ask_email_title))
			   .setMessage(getString(R.string.feedback_ask_email_content));

		// Yes and no buttons
		builder.setPositiveButton(getString(R.string.feedback_button_yes), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionFeedback();
            }
        });
		builder.setNegativeButton(getString(R.string.feedback_button_no), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
            {
            	actionThank();
            }
        });

		// Cannot leave prompt
		builder.setCancelable(false);

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	}


	/**
	 * Display thank you dialogue for giving feedback or choosing not to
	 */
	private void actionThank()
	{
		// Change save flag
		new ControllerData(this).setFeedbackFlag();
		feedbackFlag = true;

    	// Show thank you dialogue
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.feedback_ask_thank_title))
			   .setMessage(getString(R.string.feedback_ask_thank_content));

		// Ok button
		builder.setPositiveButton(getString(R.string.feedback_button_ok), new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id) { }
        });

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	}

	
	/**
	 * Open the app in the store
	 */
	private void actionReview()
	{
		// Change save flag
		new ControllerData(this).setFeedbackFlag();
		feedbackFlag = true;

		// Open store page, falling back to the web page
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + getPackageName()));

	    try
	    {
	        startActivity(intent);
	    }
	    catch (ActivityNotFoundException e)
	    {
	        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
	        try
	        {
	        	 startActivity(intent);
	        }
	        catch (ActivityNotFoundException x)
	        {
	        	// Present dialogue
		    	Toast.makeText(this, getString(R.string.feedback_error_review), Toast.LENGTH_SHORT).show();
	        }
	    }
	}


	/**
	 * Open the feedback email
	 */
	private void actionFeedback()
	{
		// Change save flag
		new ControllerData(this).setFeedbackFlag();
		feedbackFlag = true;
		
		// Open feedback email
		Intent intent = new Intent(Intent.ACTION_SEND);   
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL,  new String[] {FEEDBACK_EMAIL});
		intent.putExtra(Intent.EXTRA_SUBJECT, FEEDBACK_SUBJECT + getPackageName());

		try
		{
		    startActivity(Intent.createChooser(intent, getString(R.string.feedback_email_chooser)));
		}
		catch (ActivityNotFoundException x)
		{
			Toast.makeText(this, getString(R.string.feedback_error_email), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Sends the player to the play store
	 */
	private void actionMoreGames()
	{
		// Mark not pausing music
		keepMusic = true;

		// Send player to google play
		Intent intent = new Intent(Intent.ACTION_VIEW);   
	    intent.setData(Uri.parse("market://search?q=pub:Sample+Games"));
	    try
	    {
	        startActivity(intent);
	    }
	    catch (ActivityNotFoundException e)
	    {
	    	Toast.makeText(this, getString(R.string.feedback_error_review), Toast.LENGTH_SHORT).show();
	    }
	}







	/***********
	* Helpers *
	***********/

	/**
	 * Set the position to the next unplayed level
	 * and play it
	 */
	private void playNext()
	{
		// Play the next level
		if ((levelAt > 1 && levelAt < totalLevels) ||
			(levelAt == totalLevels && levels.get(levelAt - 1).getScore() == 0))
		{
			playLevel(levelAt - 1);
		}
	}


	/**
	 * Start intent to play level
	 */
	private void playLevel(int position)
	{
		// Allow when: feedback is ok first time or always, level is not ad locked
		if ((levelAt != FEEDBACK_TRIGGER || feedbackFlag) && !levels.get(position).getAdLocked())
		{
			// Don't pause music
			keepMusic = true;
			selectedPos = position;

			// Go to play level activity
			Intent intent = new Intent(this, ActivityGame.class);
			intent.putExtra("totalLevels", totalLevels);
			intent.putExtra("levelAt", levelAt);
			intent.putExtra("position", position);
	    	startActivityForResult(intent, PLAY_LEVEL_REQUEST);
		}
	}
}
