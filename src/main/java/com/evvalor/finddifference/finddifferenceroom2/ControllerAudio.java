package com.evvalor.finddifference.finddifferenceroom2;

import android.content.Context;
import android.media.MediaPlayer;

public class ControllerAudio
{
	/****************
	* Member varibles *
	****************/
	private static ControllerAudio instance;
	private Context context;
	private MediaPlayer music;

	private boolean muteFlag;
	private boolean musicFlag;
	private boolean soundFlag;


	private ControllerAudio()
	{

	}

	
	
	/************************
	* Singleton management *
	************************/

	/**
	 * Get instance of singleton class
	 */
	public static ControllerAudio getInstance()
	{
		if (instance == null)
		{
			instance = new ControllerAudio();
		}
		return instance;
	}





	/***********************
	* Initialisation help *
	***********************/

	/**
	 * Get audio settings values from cached data
	 */
	public void init(Context context)
	{
		this.context = context.getApplicationContext();
		
		ControllerData data = new ControllerData(this.context);
		this.muteFlag = data.getMuteFlag();
		this.soundFlag = data.getSoundFlag();
		this.musicFlag = data.getMusicFlag();
		
		if (!muteFlag && musicFlag)
		{
			startMusic();
		}
	}
	

	/**
	 * Resume the main theme
	 */
	public void resume()
	{
		if (!muteFlag && musicFlag)
		{
			if (music == null)
			{
				startMusic();
			}
		}
	}


	/**
	 * Pause the main theme
	 */
	public void pause()
	{
		if (music != null)
		{
			stopMusic();
		}
	}

	


	/*****************
	* Set behaviour *
	*****************/

	/**
	 * Set mute on/off
	 * @param flag
	 */
	public void setMuteFlag(boolean flag)
	{
		// Save preference permanently
		ControllerData data = new ControllerData(context);
		data.setMuteFlag(flag);
		
		// Set class vars
		muteFlag = flag;
		
		// Enable/disable music
		if (muteFlag)
		{
			if (musicFlag)
			{
				muteMusic();
			}
		}
		else
		{
			if (musicFlag)
			{
				if (music != null)
				{
					unmuteMusic();
				}
				else
				{
					startMusic();
				}
			}	
		}
	}


	/**
	 * Set music on/off
	 * @param flag
	 */
	public void setMusicFlag(boolean flag)
	{
		// Save preference permanently
		ControllerData data = new ControllerData(context);
		data.setMusicFlag(flag);
		
		// Set class vars
		musicFlag = flag;
		
		// Enable/disable music
		if (musicFlag)
		{
			startMusic();
		}
		else
		{
			stopMusic();
		}
	}


	/**
	 * Set sounds on or off
	 * @param flag
	 */
	public void setSoundFlag(boolean flag)
	{
		// Save preference permanently
		ControllerData data = new ControllerData(context);
		data.setSoundFlag(flag);
		
		// Set class vars
		soundFlag = flag;
	}

	
	
	/*****************
	* Get behaviour *
	*****************/

	public boolean getMuteFlag()
	{
		return muteFlag;
	}
	
	public boolean getMusicFlag()
	{
		return musicFlag;
	}

	public boolean getSoundFlag()
	{
		return soundFlag;
	}
	
	


	/****************
	* Play routines *
	****************/

	/**
	 * Play a click sound
	 */
	public void playClick()
	{
		playSound(R.raw.sound_click);
	}
	
	
	/**
	 * Play a hint sound
	 */
	public void playHint()
	{
		playSound(R.raw.sound_hint);
	}

	
	/**
	 * Play a miss sound
	 */
	public void playMiss()
	{
		playSound(R.raw.sound_miss);
	}
	
	
	/**
	 * Play a find sound
	 */
	public void playFind()
	{
		playSound(R.raw.sound_find);
	}
	
	
	/**
	 * Play a win sound
	 */
	public void playWin()
	{
		playSound(R.raw.sound_win);
	}

	
	/**
	 * Play a lose sound
	 */
	public void playLose()
	{
		playSound(R.raw.sound_lose);
	}


	

	/***********
	* Helpers *
	***********/

	private void startMusic()
	{
		// Start playing and loop
		music = MediaPlayer.create(context, R.raw.main_theme);
		music.setLooping(true);
		music.setVolume(1.0f, 1.0f);
		music.start();
	}
	
	private void stopMusic()
	{
		// Stop playing and cleanup
		music.stop();
		music.release();
		music = null;
	}
	
	private void muteMusic()
	{
		music.setVolume(0.0f, 0.0f);
	}
	
	private void unmuteMusic()
	{
		music.setVolume(1.0f, 1.0f);
	}
	
	
	/**
	 * Play a sound
	 * @param id raw resource id of the sound
	 */
	private void playSound(final int id)
	{
		// Play a sound of the given id one time
		if (!muteFlag && soundFlag)
		{
			// Create object
			final MediaPlayer sound = MediaPlayer.create(context, id);

			// Play sound
			sound.start();

			// Add clean up listener
			sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					sound.release();
				}
			});
		}
	}

}
