package com.evvalor.finddifference.finddifferenceroom2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityStart extends Activity
{
	/******************
	* Member varibles *
	******************/

	private ControllerAudio audio;

	private boolean keepMusic, closeFlag;
	InterstitialAd mInterstitialAd;

	public void loadInit() {
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads));
	    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("21480A2EE7E40456A86CCD1CBD56B398")
        .build();
	    mInterstitialAd.loadAd(adRequest);

	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	                super.onAdLoaded();
	                mInterstitialAd.show();
	        }
	});
	}

	/****************
	* Initialisers *
	****************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start_screen);

		// Initialise data and settings
		ControllerData data = new ControllerData(this);
		data.checkSavedData();

		// Initaslise audio controller and play main theme
		audio = ControllerAudio.getInstance();
		audio.init(this);

		// Start flags
		closeFlag = false;
		
		loadInit();
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Resume music
		audio.resume();
		keepMusic = false;
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		if (!keepMusic)
		{
			// Pause music and clean up
			audio.pause();
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Check the back button
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// First time
			if (!closeFlag)
			{
				// Flag close
				closeFlag = true;
				
				// Play click
				audio.playClick();
				keepMusic = false;

				// Disable buttons
				ImageView btnLevels = (ImageView) findViewById(R.id.iv_lavels);
				ImageView btnSettings = (ImageView) findViewById(R.id.iv_settings);
				ImageView btnPlay = (ImageView) findViewById(R.id.iv_play);
				btnPlay.setEnabled(false);
				btnLevels.setEnabled(false);
				btnSettings.setEnabled(false);

				if (keyCode == KeyEvent.KEYCODE_BACK  ) {
					// Leave through the exit screen
					finish();
		    		Intent intent = new Intent(this, Room2_Exit_Screen.class);
		    		startActivity(intent);
				}
			}
			return true;
		}
		
        return super.onKeyDown(keyCode, event);
	}
	
	

	/********************
	* Action listeners *
	********************/

	public void actionPlay(View view)
	{
		// Play click
		audio.playClick();
		
		// Mark don't pause music
		keepMusic = true;

		// Start game from start
		startGame(true);
	}

	public void actionLevels(View view)
	{
		// Play click
		audio.playClick();
		
		// Mark don't pause music
		keepMusic = true;

		// Show levels screen
		startGame(false);
	}

	public void actionSettings(View view)
	{
		// Play click
		audio.playClick();
		
		// Mark don't pause music
		keepMusic = true;

		// Launch to settings screen
		Intent intent = new Intent(this, ActivitySettings.class);
	    startActivity(intent);
		
	}
	public void actionDisclaimer(View view)
	{
		// Play click
		audio.playClick();
		
		// Show disclaimer screen
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Set dialogue text
		builder.setTitle(getString(R.string.disclaimer_title))
			   .setMessage(getString(R.string.disclaimer_msg));

		// Ok button
		builder.setPositiveButton(getString(R.string.adalert_button), null);

		// Create dialogue object
		AlertDialog dialog = builder.create();

		// Present dialogue
		dialog.show();
	
		
	}

	public void actionMoreGames(View view)
	{
		// Play click
		audio.playClick();

		// Mark don't pause music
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
	    	keepMusic = false;
	    	Toast.makeText(this, getString(R.string.feedback_error_review), Toast.LENGTH_SHORT).show();
	    }
	    
	}


	/**********
	* Helpers *
	**********/
	
	/**
	 * Start playing a game
	 * @param next true to jump straight into the next unplayed level
	 */
	private void startGame(boolean next)
	{
		// Create intent and pass next position bool
		Intent intent = new Intent(this, ActivityLevels.class);
		if (next) intent.putExtra("next", true);
	    startActivity(intent);
	}
}
