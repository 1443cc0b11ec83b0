package com.mellabex.taok.bean;

/**
 * A message of the member's message centre. Type 1 is a friend request, 2 a request for a reward,
 * 3 a system message. Status 0 is not handled yet, 1 agreed, 2 ignored; read flag 1 is read.
 * The rewarding flag lives only in the app, to drop repeat taps while a check is running.
 */
public class MyMessageBean {

	private String mMsgID;
	private int mType;
	private int mStatus;
	private String mTitle;
	private String mContent;
	private String mRemark;
	private String mDate;
	private String mImgUrl;
	private int mReadFlag;
	private String mYesBtnDes;
	private String mNoBtnDes;
	private String mDescription;
	private String mFriendID;
	private boolean mIsRewarding;

	public String getMsgID() {
		return mMsgID;
	}
	public void setMsgID(String msgID) {
		mMsgID = msgID;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		mStatus = status;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		mContent = content;
	}
	public String getRemark() {
		return mRemark;
	}
	public void setRemark(String remark) {
		mRemark = remark;
	}
	public String getDate() {
		return mDate;
	}
	public void setDate(String date) {
		mDate = date;
	}
	public String getImgUrl() {
		return mImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}
	public int getReadFlag() {
		return mReadFlag;
	}
	public void setReadFlag(int readFlag) {
		mReadFlag = readFlag;
	}
	public String getYesBtnDes() {
		return mYesBtnDes;
	}
	public void setYesBtnDes(String yesBtnDes) {
		mYesBtnDes = yesBtnDes;
	}
	public String getNoBtnDes() {
		return mNoBtnDes;
	}
	public void setNoBtnDes(String noBtnDes) {
		mNoBtnDes = noBtnDes;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		mDescription = description;
	}
	public String getFriendID() {
		return mFriendID;
	}
	public void setFriendID(String friendID) {
		mFriendID = friendID;
	}
	public boolean isRewarding() {
		return mIsRewarding;
	}
	public void setIsRewarding(boolean isRewarding) {
		mIsRewarding = isRewarding;
	}
}
