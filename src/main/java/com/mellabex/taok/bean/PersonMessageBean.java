package com.mellabex.taok.bean;

import java.util.List;

/**
 * A post on the square: who posted it, its text and type, when, whether the viewer liked it, and
 * the coupons or cards it gives away. The benefit list stays null when the post gives none.
 */
public class PersonMessageBean {

	private String mItemID;
	private String mMemberID;
	private String mAvatar;
	private String mNickname;
	private String mRank;
	private String mContent;
	private int mType;
	private String mPublishDate;
	private int mLikeType;
	private List<PrefBean> mBenefitList;

	public String getItemID() {
		return mItemID;
	}
	public void setItemID(String itemID) {
		mItemID = itemID;
	}
	public String getMemberID() {
		return mMemberID;
	}
	public void setMemberID(String memberID) {
		mMemberID = memberID;
	}
	public String getAvatar() {
		return mAvatar;
	}
	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}
	public String getNickname() {
		return mNickname;
	}
	public void setNickname(String nickname) {
		mNickname = nickname;
	}
	public String getRank() {
		return mRank;
	}
	public void setRank(String rank) {
		mRank = rank;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		mContent = content;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	public String getPublishDate() {
		return mPublishDate;
	}
	public void setPublishDate(String publishDate) {
		mPublishDate = publishDate;
	}
	public int getLikeType() {
		return mLikeType;
	}
	public void setLikeType(int likeType) {
		mLikeType = likeType;
	}
	public List<PrefBean> getBenefitList() {
		return mBenefitList;
	}
	public void setBenefitList(List<PrefBean> benefitList) {
		mBenefitList = benefitList;
	}
}
