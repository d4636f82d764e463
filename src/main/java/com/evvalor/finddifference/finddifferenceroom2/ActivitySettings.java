/*
 * The settings screen shows and changes the audio and vibration preferences and offers a level
 * reset. On create it reads the mute, music and sound flags from the shared ControllerAudio
 * instance, and the vibrate flag and current level from ControllerData. A banner is requested only
 * when a network connection is active, while an interstitial is always requested and shows itself
 * once loaded. Each toggle handler flips the stored flag rather than reading the button state, and
 * keepMusic decides whether leaving the screen stops the music.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivitySettings extends Activity
{
	/****************
	* Member vars *
	****************/

	private ControllerAudio audio;
	private ToggleButton btnMute;
	private ToggleButton btnMusic;
	private ToggleButton btnSound;
	private ToggleButton btnVibrate;
	private Button btnReset;
	private TextView resetAck;
	private RelativeLayout resetAsk;
	LinearLayout lv_adview;
    private AdView mAdView1;
    private InterstitialAd mInterstitial;
	
	/**
	 * Only onBackPressed sets this true, and every onResume clears it, so onPause stops the music
	 * unless the screen is being left through the back button.
	 */
	private boolean keepMusic;

	/****************************
	* Initialisation override *
	****************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);


		audio = ControllerAudio.getInstance();

		btnMute = (ToggleButton) findViewById(R.id.btnMuteAll);
		btnMusic = (ToggleButton) findViewById(R.id.btnMuteMusic);
		btnSound =(ToggleButton) findViewById(R.id.btnMuteSound);
		btnVibrate =(ToggleButton) findViewById(R.id.btnVibrate);
		btnReset =(Button) findViewById(R.id.btnReset);
		resetAsk = (RelativeLayout) findViewById(R.id.resetAsk);
		resetAck = (TextView) findViewById(R.id.resetAck);
		

		// State check boxes
		btnMute.setChecked(audio.getMuteFlag());
		btnMusic.setChecked(audio.getMusicFlag());
		btnSound.setChecked(audio.getSoundFlag());
		ControllerData data = new ControllerData(this);
		btnVibrate.setChecked(data.getVibrateFlag());

		// Disabled sound and music toggles if muted
		if (audio.getMuteFlag())
		{
			// Music and sound toggles stay disabled while mute is on; actionToggleMute enables or
			// disables them the same way when mute changes.
			btnMusic.setEnabled(false);
			btnSound.setEnabled(false);
		}

		// Disable reset if nothing to reset
		if (data.getLevelAt() == 1)
		{
			// Reset starts disabled when getLevelAt() returns 1; actionResetConfirm also disables
			// it after a reset, so it cannot be pressed twice.
			btnReset.setEnabled(false);
		}
		lv_adview= (LinearLayout)findViewById(R.id.lv_adview);

	    // Offline, the banner container keeps its layout visibility and mAdView1 stays null, which
	    // is why the lifecycle methods check it for null.
	    if (isNetworkAvailable())
	    {
	    	lv_adview.setVisibility(View.VISIBLE);
		    mAdView1=(AdView)findViewById(R.id.ad_view);
		    AdRequest adRequest=new AdRequest.Builder().build();
			mAdView1.loadAd(adRequest);

	    }
	    // The interstitial is created and loaded whether or not a network is available.
	    mInterstitial = new InterstitialAd(this);

	    // Sets the ad unit id for the ad
	    mInterstitial.setAdUnitId(getResources().getString(R.string.interstitial_ads));

	    // Show the interstitial as soon as it has loaded
	    mInterstitial.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	Log.e("", "Ad Load");
	        	displayInterstitial();
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	Log.e("", "Ad fail");
	        }
	    });

	    // The listener is attached first, so a finished load reaches displayInterstitial and the
	    // ad appears over this screen with no user action.
	    loadAds();
	}
	public void loadAds() {

	    // Prepares an ad request
	    AdRequest adRequest =new AdRequest.Builder()
	            .build();

	    // Loads the ad request
	    mInterstitial.loadAd(adRequest);

	}
	public void displayInterstitial() {

	    // If Ads are loaded, shows Interstitial else show nothing.
	    if (mInterstitial.isLoaded()) {
	        mInterstitial.show();
	    }
	}
	 private boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager
	              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        // getActiveNetworkInfo returns null when no network is active, so that case counts as
	        // offline.
	        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	    }

	@Override
	protected void onResume()
	{
		super.onResume();

		audio.resume();
		keepMusic = false;
		// The banner is resumed, paused and destroyed only if it was created in onCreate.
		if (mAdView1 != null) mAdView1.resume();
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		if (!keepMusic)
		{
			audio.pause();
		}
		if (mAdView1 != null) mAdView1.pause();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mAdView1 != null) mAdView1.destroy();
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

	public void actionToggleMute(View view)
	{
		// Change mute flag and mark the audio controller of the change
		boolean muteAll = !audio.getMuteFlag();
		// The new value is the inverse of the controller's flag, not the toggle's checked state;
		// muting disables both the music and sound toggles.
		btnMusic.setEnabled(!muteAll);
		btnSound.setEnabled(!muteAll);
		audio.setMuteFlag(muteAll);

		// Play click
		audio.playClick();
	}

	public void actionToggleMusic(View view)
	{
		// Toggle setting
		audio.setMusicFlag(!audio.getMusicFlag());	
	
		// Play click
		audio.playClick();
	}

	public void actionToggleSound(View view)
	{
		// Toggle setting
		audio.setSoundFlag(!audio.getSoundFlag());
	
		// Play click
		audio.playClick();
	}
	
	public void actionToggleVibrate(View view)
	{
		// Toggle setting
		ControllerData d=new ControllerData(this);
		// The saved flag is read and its inverse written back, so the stored value decides the
		// result, not what the button shows.
		d.setVibrateFlag(!d.getVibrateFlag());
	
		// Play click
		audio.playClick();
	}

	public void actionResetAsk(View view)
	{
		// Play click
		audio.playClick();
		
		resetAsk.setVisibility(View.VISIBLE);
	}

	public void actionResetConfirm(View view)
	{
		// Play click
		audio.playClick();
		
		// The question is hidden and the acknowledgement shown before the saved level data is
		// cleared.
		resetAsk.setVisibility(View.GONE);
		resetAck.setVisibility(View.VISIBLE);
		btnReset.setEnabled(false);

		new ControllerData(this).resetLevels();
	}
	
	public void actionResetCancel(View view)
	{
		// Play click
		audio.playClick();
		
		// Dismiss rest dialogue
		resetAsk.setVisibility(View.GONE);
	}
}
