package com.mellabex.taok.bean;

import java.util.List;

/**
 * A post on someone's personal page: its id, type, text, time, whether the viewer liked it, and
 * the coupons or cards it gives away.
 */
public class PersonalInfoItem {

	private String mActId;
	private int mType;
	private String mContent;
	private String mAddTime;
	private int mLiked;
	private List<PrefBean> mPrefs;

	public String getActId() {
		return mActId;
	}
	public void setActId(String actId) {
		mActId = actId;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		mContent = content;
	}
	public String getAddTime() {
		return mAddTime;
	}
	public void setAddTime(String addTime) {
		mAddTime = addTime;
	}
	public int getLiked() {
		return mLiked;
	}
	public void setLiked(int liked) {
		mLiked = liked;
	}
	public List<PrefBean> getPrefs() {
		return mPrefs;
	}
	public void setPrefs(List<PrefBean> prefs) {
		mPrefs = prefs;
	}
}
