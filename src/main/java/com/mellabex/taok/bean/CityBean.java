package com.mellabex.taok.bean;

/**
 * A city the member can choose. The sort letters start with the upper-case initial of the name's
 * pinyin ("#" when it has none), which the city list uses for its letter headers.
 */
public class CityBean {

	private String mID;
	private String mName;
	private String mSortLetters;

	public String getID() {
		return mID;
	}
	public void setID(String id) {
		mID = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getSortLetters() {
		return mSortLetters;
	}
	public void setSortLetters(String sortLetters) {
		mSortLetters = sortLetters;
	}
}
