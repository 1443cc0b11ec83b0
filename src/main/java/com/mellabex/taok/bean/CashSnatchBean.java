package com.mellabex.taok.bean;

/**
 * One member who snatched part of a cash offer: avatar URL, name, time and the amount text.
 */
public class CashSnatchBean {

	private String mAvatar;
	private String mName;
	private String mDate;
	private String mMoney;

	public String getAvatar() {
		return mAvatar;
	}
	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		mDate = date;
	}
	public String getMoney() {
		return mMoney;
	}
	public void setMoney(String money) {
		mMoney = money;
	}
}
