/*
 * Persists game settings and per-level progress in one private SharedPreferences file, and reads
 * level definitions from a bundled XML resource. Progress is stored under keys built as prefix +
 * level number + suffix, e.g. level_7_score. checkSavedData must run before loadLevels, because it
 * writes the level count and the first per-level entries that loadLevels and the getters read. The
 * XML is parsed afresh on every call to loadDifferences, loadPicData or the level-count lookup,
 * and nothing parsed is cached. Each public setter commits its own editor synchronously.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ControllerData {
	//File of preferences
	private static final String PREF_FILE_KEY 		= "app_internal_data";
	//Keys of preferences
	private static final String PREF_VERSION 		= "pref_file_version";
	private static final String PREF_MUTE			= "pref_mute";
	private static final String PREF_SOUND			= "pref_sound";
	private static final String PREF_MUSIC 			= "pref_music";
	private static final String PREF_VIBRATE		= "pref_vibrate";
	private static final String PREF_FEEDBACK		= "pref_feedback";
	private static final String PREF_LEVELS_TOTAL 	= "pref_levels_total";
	private static final String PREF_LEVELS_AT		= "pref_levels_at";
	//Sufixes for levels
	public static final String LEVELS_PREFIX 		= "level_";
	public static final String LEVELS_SUFIX_SCORE	= "_score";
	public static final String LEVELS_SUFIX_RATING	= "_rating";
	public static final String LEVELS_SUFIX_LOCKED 	= "_locked";
	public static final String LEVELS_SUFIX_ADLOCKED= "_adlocked";
	//Sufixes for levels images
	public static final String LEVELS_SUFIX_IMG_A	= "a";
	public static final String LEVELS_SUFIX_IMG_B 	= "b";
	public static final String LEVELS_SUFIX_IMG_C 	= "c";
	/**
	 * Keeps the application context rather than the one passed in, so this object can outlive the
	 * caller's Activity.
	 */
	private Context context;
	private SharedPreferences pref;

	/**
	 * Binds to the private preferences file; nothing is written until checkSavedData or a setter
	 * runs.
	 */
	public ControllerData(Context con) {
		context = con.getApplicationContext();
		//Get shared preferences file
		pref = context.getSharedPreferences(PREF_FILE_KEY, Context.MODE_PRIVATE);
	}

	//Check if the saved data matches the installed version
	public void checkSavedData() {
		int versionSaved = getSavedVersion();
		int versionCurr = getCurrentVersion();
		if(versionSaved!=versionCurr) {
			boolean firstData = false;
			// A saved version of 0 means the version key was never stored, so the whole file is
			// rebuilt with defaults.
			if(versionSaved==0) {
				firstData = true;
			} else {
				// Upgrades from a saved version of 4 or lower add entries from level 51 up to the
				// XML total while keeping earlier progress; e.g. saved 3 and installed 6 creates
				// levels 51..N as locked, then stores version 6.
				if(versionSaved<=4) {
					addMoreLevels(51);
				}
			}
			// With firstData false this only stores the new version; addMoreLevels has already
			// committed its own changes before this.
			resetData(firstData, versionCurr);
		}
	}
	//Reset levels to orig
	public void resetLevels() {
		// Rewrites every level from 1 to the XML total to its starting state and moves the current
		// level back to 1; the stored level total and settings keep their values.
		resetLevels(pref.edit(), getXMLLevelsTotal()).commit();
	}
	//Load levels parameters
	public List<ObjectLevelList> loadLevels() {
		// The count comes from preferences, not the XML, so it is the last total written by
		// resetData or addMoreLevels.
		int total = getPrefLevelsTotal();
		List<ObjectLevelList> levels = new ArrayList<ObjectLevelList>();
		for(int i=1; i<=total; i++) {
			// Missing keys fall back to score 0, rating 0, locked and not ad-locked; the picture
			// is the drawable id named e.g. level_3c for level 3, which getIdentifier returns as 0
			// when no such drawable exists.
			levels.add(new ObjectLevelList(	i,
											pref.getInt(LEVELS_PREFIX+i+LEVELS_SUFIX_SCORE, 0),
				 							pref.getInt(LEVELS_PREFIX+i+LEVELS_SUFIX_RATING, 0),
				 							pref.getBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_LOCKED, true),
				 							pref.getBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_ADLOCKED, false),
				 							context.getResources().getIdentifier(LEVELS_PREFIX+i+LEVELS_SUFIX_IMG_C, "drawable", context.getPackageName()) ));
		}
		return levels;
	}
	//Load differences from XML
	public List<ObjectDifference> loadDifferences(int level) {
		// Returns the differences of the level whose id attribute equals the level number as text,
		// or an empty list if no such level exists or parsing fails.
		List<ObjectDifference> differences = new ArrayList<ObjectDifference>();
		XmlResourceParser xrp;
		int type, x, y;
		try {
			xrp = context.getResources().getXml(R.xml.data);
			//Initial event
			int event = xrp.getEventType();
			while (event!=XmlPullParser.END_DOCUMENT) {
				if(event==XmlPullParser.START_TAG && xrp.getName().equalsIgnoreCase("level")) {
					if(Integer.toString(level).equals(xrp.getAttributeValue(null, "id"))) {
						// The element right after the level start tag must be the differences
						// element; otherwise the empty list is returned without searching further.
						if(xrp.next()==XmlPullParser.START_TAG && xrp.getName().equalsIgnoreCase("differences")) {
							event = xrp.next();
							// Reads consecutive diff elements: their start and end events both
							// keep the loop going, and it stops at the first event with another
							// name, such as the closing differences tag.
							while(xrp.getName().equalsIgnoreCase("diff")) {
								if(event==XmlPullParser.START_TAG) {
									// Each diff needs numeric type, x and y attributes; type 0
									// also needs d, and type 1 needs w and h.
									type = Integer.valueOf(xrp.getAttributeValue(null, "type"));
									x 	 = Integer.valueOf(xrp.getAttributeValue(null, "x"));
									y 	 = Integer.valueOf(xrp.getAttributeValue(null, "y"));
									// Types other than 0 and 1 add nothing to the list.
									switch(type) {
										case 0:
											// The d attribute is halved with integer division into
											// a radius, e.g. d=41 gives radius 20.
											int d = Integer.valueOf(xrp.getAttributeValue(null, "d"))/2;
											differences.add(new ObjectDifference(type, x, y, d));
											break;
										case 1:
											int w = Integer.valueOf(xrp.getAttributeValue(null, "w"));
											int h = Integer.valueOf(xrp.getAttributeValue(null, "h"));
											differences.add(new ObjectDifference(type, x, y, w, h));
											break;
									}
								}
								event = xrp.next();
							}
						}
						xrp.close();
						// Returns as soon as the matching level is read, so later levels are never
						// scanned.
						return differences;
					}
				}
				event = xrp.next();
			}
			xrp.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return differences;
	}
	//Load pic info from xml
	public ArrayList<String> loadPicData(int levelId) {
		// Returns from, name and url for the matching level in that order, which ObjectLevel reads
		// by index; the list is empty if the level is absent, and an absent attribute gives a null
		// entry.
		ArrayList<String> data = new ArrayList<String>();
		XmlResourceParser xrp;
		try {
			xrp = context.getResources().getXml(R.xml.data);
			//Initial event
			int event = xrp.getEventType();
			while (event!=XmlPullParser.END_DOCUMENT) {
				if(event==XmlPullParser.START_TAG && xrp.getName().equalsIgnoreCase("level")) {
					if(Integer.toString(levelId).equals(xrp.getAttributeValue(null, "id"))) {
						data.add(xrp.getAttributeValue(null, "from"));
						data.add(xrp.getAttributeValue(null, "name"));
						data.add(xrp.getAttributeValue(null, "url"));
						break;
					}
				}
				event = xrp.next();
			}
			xrp.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	//Update level data
	public void updateLevelData(int level, int score, int rating) {
		SharedPreferences.Editor editor = pref.edit();
		// Overwrites the stored score and rating whatever their earlier values were.
		editor.putInt(LEVELS_PREFIX+level+LEVELS_SUFIX_SCORE, score);
		editor.putInt(LEVELS_PREFIX+level+LEVELS_SUFIX_RATING, rating);
		editor.commit();
	}
	//Update level locked
	public void updateLevelLocked(int level) {
		SharedPreferences.Editor editor = pref.edit();
		// Besides unlocking, makes this level the current level read by getLevelAt and by
		// addMoreLevels on the next upgrade.
		editor.putBoolean(LEVELS_PREFIX+level+LEVELS_SUFIX_LOCKED, false);
		editor.putInt(PREF_LEVELS_AT, level);
		editor.commit();
	}
	//Update level adlocked
	public void updateLevelAdLocked(int level) {
		SharedPreferences.Editor editor = pref.edit();
		// Clears the ad-lock flag for this level; the locked flag is left untouched.
		editor.putBoolean(LEVELS_PREFIX+level+LEVELS_SUFIX_ADLOCKED, false);
		editor.commit();
	}
	//Set mute flag
	public void setMuteFlag(boolean muteFlag) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_MUTE, muteFlag);
		editor.commit();
	}
	//Set sound flag
	public void setSoundFlag(boolean soundFlag) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_SOUND, soundFlag);
		editor.commit();
	}
	//Set music flag
	public void setMusicFlag(boolean musicFlag) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_MUSIC, musicFlag);
		editor.commit();
	}
	//Set vibrate flag
	public void setVibrateFlag(boolean vibrateFlag) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_VIBRATE, vibrateFlag);
		editor.commit();
	}
	//Set feedback given flag
	public void setFeedbackFlag() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_FEEDBACK, true);
		editor.commit();
	}

	//Get mute flag
	public boolean getMuteFlag() {
		// Unset flags read as false, but a first run stores sound, music and vibrate as true
		// through resetData.
		return pref.getBoolean(PREF_MUTE, false);
	}
	//Get sound flag
	public boolean getSoundFlag() {
		return pref.getBoolean(PREF_SOUND, false);
	}
	//Get music flag
	public boolean getMusicFlag() {
		return pref.getBoolean(PREF_MUSIC, false);
	}
	//Get vibrate flag
	public boolean getVibrateFlag() {
		return pref.getBoolean(PREF_VIBRATE, false);
	}
	//Get level score
	public int getLevelScore(int level) {
		return pref.getInt(LEVELS_PREFIX+level+LEVELS_SUFIX_SCORE, 0);
	}
	//Get level rating
	public int getLevelRating(int level) {
		return pref.getInt(LEVELS_PREFIX+level+LEVELS_SUFIX_RATING, 0);
	}
	//Get level locked
	public boolean getLevelLocked(int level) {
		return pref.getBoolean(LEVELS_PREFIX+level+LEVELS_SUFIX_LOCKED, false);
	}
	//Get current level
	public int getLevelAt() {
		// Reads 0 until a reset or unlock has stored the current level.
		return pref.getInt(PREF_LEVELS_AT, 0);
	}
	//Get feedback flag
	public boolean getFeedbackFlag() {
		return pref.getBoolean(PREF_FEEDBACK, false);
	}

	//Reset data (fully on first run) and save current version
	private void resetData(boolean firstData, int currentVersion) {
		// The level total is read even when only the version is written; with firstData true,
		// clear() is applied before the puts when the editor commits, so every old key is wiped
		// and defaults replace them.
		int levelsTot = getXMLLevelsTotal();
		SharedPreferences.Editor editor = pref.edit();
		if(firstData) {
			editor.clear();
			//SET DEFAULTS
			editor.putBoolean(PREF_MUTE, false);
			editor.putBoolean(PREF_SOUND, true);
			editor.putBoolean(PREF_MUSIC, true);
			editor.putBoolean(PREF_VIBRATE, true);
			editor.putInt(PREF_LEVELS_TOTAL, levelsTot);
			editor.putBoolean(PREF_FEEDBACK, false);
			//SET LEVELS
			editor = resetLevels(editor, levelsTot);
		}
		// Written in both branches, so checkSavedData does nothing more until the installed
		// version changes.
		editor.putInt(PREF_VERSION, currentVersion);
		editor.commit();
	}
	//Reset levels to orig
	private SharedPreferences.Editor resetLevels(SharedPreferences.Editor editor, int levelsTot) {
		// Only stages writes on the given editor, which the caller must commit; level 1 starts
		// unlocked, every other level locked, and all scores and ratings at 0.
		editor.putInt(PREF_LEVELS_AT, 1);
		for(int i=1; i<=levelsTot; i++) {
			if(i==1) {
				editor.putBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_LOCKED, false);
			} else {
				editor.putBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_LOCKED, true);
			}
			editor.putBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_ADLOCKED, false);
			editor.putInt(LEVELS_PREFIX+i+LEVELS_SUFIX_SCORE, 0);
			editor.putInt(LEVELS_PREFIX+i+LEVELS_SUFIX_RATING, 0);
		}
		return editor;
	}
	//Add more levels to pref data
	private void addMoreLevels(int from) {
		SharedPreferences.Editor editor = pref.edit();
		int levelsTot = getXMLLevelsTotal();
		// Raises the stored total to the current XML count; every level from 'from' to that count
		// is overwritten as locked with zero score, so any existing entries in that range are
		// reset.
		editor.putInt(PREF_LEVELS_TOTAL, levelsTot);
		for(int i=from; i<=levelsTot; i++) {
			editor.putBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_LOCKED, true);
			editor.putBoolean(LEVELS_PREFIX+i+LEVELS_SUFIX_ADLOCKED, false);
			editor.putInt(LEVELS_PREFIX+i+LEVELS_SUFIX_SCORE, 0);
			editor.putInt(LEVELS_PREFIX+i+LEVELS_SUFIX_RATING, 0);
		}
		// Runs after the loop so the unlock overrides the locked value written above; e.g. from 51
		// with current level 50 unlocks level 51 and makes it current.
		if(getLevelAt()==(from-1)) {
			editor.putInt(PREF_LEVELS_AT, from);
			editor.putBoolean(LEVELS_PREFIX+from+LEVELS_SUFIX_LOCKED, false);
		}
		editor.commit();
	}
	//Get currently saved version code
	private int getSavedVersion() {
		// Reads 0 when the version key was never written, which checkSavedData treats as a first
		// run.
		return pref.getInt(PREF_VERSION, 0);
	}
	//Get current version number
	private int getCurrentVersion() {
		// Returns the installed package's versionCode; any lookup failure is logged and 0 is
		// returned.
		int currentVersion 	= 0;
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
	//Get total levels from XML file
	private int getXMLLevelsTotal() {
		XmlResourceParser xrp;
		// Returns the integer text of the first totalLevels element, or 0 if none is found or
		// parsing fails.
		int levelsTot = 0;
		try {
			xrp = context.getResources().getXml(R.xml.data);
			//Initial event
			int event = xrp.getEventType();
			while (event!=XmlPullParser.END_DOCUMENT) {
				if(event==XmlPullParser.START_TAG) {
					if(xrp.getName().equalsIgnoreCase("totalLevels")) {
						levelsTot = Integer.parseInt(xrp.nextText());
						break;
					}
				}
				event = xrp.next();
			}
			xrp.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return levelsTot;
	}
	//Get total levels from SHARED PREFERENCES file
	private int getPrefLevelsTotal() {
		// Reads 0 until resetData or addMoreLevels has stored a total, and then loadLevels returns
		// an empty list.
		return pref.getInt(PREF_LEVELS_TOTAL, 0);
	}
}
