/*
 * Holds one money list entry with a countdown in leftTime, which the getters treat as seconds.
 * getHour, getMinute and getSecond split that countdown, and getTimerLeft builds a rounded-up
 * hours-and-minutes label from them. getAllTimeLeft gives an exact hours, minutes and seconds
 * label, or an empty string when leftTime is zero or less. The class is Serializable, so an
 * instance can be put into a Bundle or Intent extra whole.
 */
package com.mellabex.taok.bean;

import java.io.Serializable;

public class MoneyItem implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private int type;//类型 1:现金券 2:优惠券(code) 3:优惠券(会员卡) 4:惠卡 5:活动 6:净水器扫码(待扫码获取现金/获取现金完成)
	private String imageUrl;//  图片
	private String businessName;// 	店名
	private String totalInfo;//   合计
	private String shareInfo;//    手续费
	/**
	 * Seconds remaining; the getters divide by 3600 and 60, so 3725 gives 1 hour, 2 minutes and 5
	 * seconds.
	 */
	private long leftTime;
	private String finishInfo;
	private boolean isTimerNeedUpdate;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getTotalInfo() {
		return totalInfo;
	}
	public void setTotalInfo(String totalInfo) {
		this.totalInfo = totalInfo;
	}
	public String getShareInfo() {
		return shareInfo;
	}
	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}
	public long getLeftTime() {
		return leftTime;
	}
	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}
	public String getFinishInfo() {
		return finishInfo;
	}
	public void setFinishInfo(String finishInfo) {
		this.finishInfo = finishInfo;
	}
	
	public boolean isTimerNeedUpdate() {
		return isTimerNeedUpdate;
	}
	public void setTimerNeedUpdate(boolean isTimerNeedUpdate) {
		this.isTimerNeedUpdate = isTimerNeedUpdate;
	}
	public int getHour(){
		return (int) (this.leftTime / 3600);
	}
	
	public int getMinute(){
		return (int) ((this.leftTime % 3600) / 60);
	}
	
	public int getSecond(){
		// leftTime % 3600 % 60 equals leftTime % 60, since 3600 is a multiple of 60.
		return (int) (this.leftTime % 3600 % 60);
	}
	
	public String getTimerLeft(){
		int mHour = getHour();
		int mMinute = getMinute();
		int mSecond = getSecond();
		
		// Leftover seconds round the minute up, and 60 minutes carry into an hour: 3599 seconds is
		// 0 h 59 min 59 s, which becomes 1小时0分. A leftTime of 0 leaves both parts zero, so null is
		// returned instead of a label.
		if(mSecond > 0){
			mMinute++;
			if(mMinute == 60){
				mHour++;
				mMinute = 0;
			}
		}
		String text = null;
		if(mHour > 0 || mMinute > 0){
			text = mHour + "小时" + mMinute + "分" + "后开抢";
		}
		return text;
	}
	
	public String getAllTimeLeft(){
		if(leftTime > 0){
			int hour = (int) (this.leftTime / 3600);
			int minutes = (int) ((this.leftTime % 3600) / 60);
			int seconds = (int) (this.leftTime % 3600 % 60);
			return hour+"小时"+minutes+"分钟"+seconds+"秒";
		}else{
			return "";
		}
	}
}
