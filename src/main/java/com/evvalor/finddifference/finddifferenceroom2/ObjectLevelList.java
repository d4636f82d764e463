/*
 * Holds one level's saved state for the level list: id, score, rating, the locked and ad-locked
 * flags, and a drawable id for its picture, which loadLevels sets to 0 when no drawable matches.
 * The setters change only this in-memory copy; this class writes nothing to preferences.
 */
package com.evvalor.finddifference.finddifferenceroom2;

public class ObjectLevelList {
	private int  id;
	private int  score;
	private int  rating;
	private boolean locked;
	private boolean adlocked;
	private int  picture;

	public ObjectLevelList(int id, int score, int rating, boolean locked, boolean adlocked, int picture) {
		this.id 	= id;
		this.score 	= score;
		this.rating = rating;
		this.locked = locked;
		this.adlocked = adlocked;
		this.picture = picture;
	}

	public void update(int score, int rating) {
		this.score = score;
		this.rating = rating;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setAdLocked(boolean adlocked) {
		this.adlocked = adlocked;
	}

	public int getId() {
		return id;
	}
	public int getScore() {
		return score;
	}
	public int getRating() {
		return rating;
	}
	public boolean getLocked() {
		return locked;
	}
	public boolean getAdLocked() {
		return adlocked;
	}
	public int getPicture() {
		return picture;
	}
}
