package com.mellabex.taok.bean;

/**
 * One row of the balance history: what the money was for, the signed amount, when, and the
 * balance left after it. All values are shown as given.
 */
public class CashDetailBean {

	private String mTitle;
	private String mAmount;
	private String mDate;
	private String mCashLeft;

	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title;
	}
	public String getAmount() {
		return mAmount;
	}
	public void setAmount(String amount) {
		mAmount = amount;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		mDate = date;
	}
	public String getCashLeft() {
		return mCashLeft;
	}
	public void setCashLeft(String cashLeft) {
		mCashLeft = cashLeft;
	}
}
