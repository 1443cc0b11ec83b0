/*
 * Carries the data for one share-for-welfare activity: its shop, community and map address, share
 * texts and link, welfare entries, validity and rule text, status ints and a list of adverts. The
 * class is Serializable with a fixed serialVersionUID of 1, so streams still read back after
 * compatible field changes.
 */
package com.mellabex.taok.bean;

import java.io.Serializable;
import java.util.List;

/*
 * 分享福利
 */
public class ShareDetail implements Serializable{
	
	/**
	 * The shop, the welfare entries and the AdInfo entries in adInfoList are Serializable too.
	 */
	private static final long serialVersionUID = 1L;
	private String actId;
	/**
	 * A ShopBean, so when this bean is serialized the shop's transient slideView is dropped and
	 * comes back null.
	 */
	private ShopBean shop;
	private String community;
	private String community_mapURL;
	private String shareMsg;				//分享资讯
	/**
	 * Kept as a String although it names a count, so this class shows it as given and does not
	 * parse it.
	 */
	private String shareButtonCount;
	private String shareContent;
	private String shareUrl;
	/**
	 * Null until setWelfare runs, since no constructor or initialiser sets it.
	 */
	private List<WelfareBean> welfare;
	private String valid;
	private String rule;
	private String sharePref;
	private int enabledTime;					//活动时间
	private int enabled;
	private int stolen;
	private String introduction;
	/**
	 * Each AdInfo here can be passed to BaseFragment.jumpToAdDetail, which opens the screen its
	 * link type selects.
	 */
	private List<AdInfo> adInfoList;
	private String targetURL;
	
	public String getActId() {
		return actId;
	}
	public void setActId(String actId) {
		this.actId = actId;
	}
	public ShopBean getShop() {
		return shop;
	}
	public void setShop(ShopBean shop) {
		this.shop = shop;
	}
	public String getCommunity() {
		return community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getCommunity_mapURL() {
		return community_mapURL;
	}
	public void setCommunity_mapURL(String community_mapURL) {
		this.community_mapURL = community_mapURL;
	}
	public String getShareMsg() {
		return shareMsg;
	}
	public void setShareMsg(String shareMsg) {
		this.shareMsg = shareMsg;
	}
	public String getShareButtonCount() {
		return shareButtonCount;
	}
	public void setShareButtonCount(String shareButtonCount) {
		this.shareButtonCount = shareButtonCount;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that adds to it changes this bean.
	 */
	public List<WelfareBean> getWelfare() {
		return welfare;
	}
	public void setWelfare(List<WelfareBean> welfare) {
		this.welfare = welfare;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getSharePref() {
		return sharePref;
	}
	public void setSharePref(String sharePref) {
		this.sharePref = sharePref;
	}
	public int getEnabledTime() {
		return enabledTime;
	}
	public void setEnabledTime(int enabledTime) {
		this.enabledTime = enabledTime;
	}
	public int getEnabled() {
		return enabled;
	}
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	public int getStolen() {
		return stolen;
	}
	public void setStolen(int stolen) {
		this.stolen = stolen;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public List<AdInfo> getAdInfoList() {
		return adInfoList;
	}
	public void setAdInfoList(List<AdInfo> adInfoList) {
		this.adInfoList = adInfoList;
	}
	public String getTargetURL() {
		return targetURL;
	}
	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	
}
