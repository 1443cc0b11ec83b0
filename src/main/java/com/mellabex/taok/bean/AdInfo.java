/*
 * Plain serializable bean for one advert. BaseFragment.jumpToAdDetail switches on its link type:
 * for type 1 it passes jumpUrl and title, and for types 2 to 4 it passes relateId.
 */
package com.mellabex.taok.bean;

import java.io.Serializable;

public class AdInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String Title;
	private String ImagUrl;
	/**
	 * Values outside 1 to 4 reach the default branch of jumpToAdDetail, which opens nothing.
	 */
	private int 	linkType;//1：站内链接 	2：现金券 	3：优惠券 	4：惠卡 	0 :不跳转
	private String relateId;//关联ID
	private String JumpUrl;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImagUrl() {
		return ImagUrl;
	}
	public void setImagUrl(String imagUrl) {
		ImagUrl = imagUrl;
	}
	public int getLinkType() {
		return linkType;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	public String getRelateId() {
		return relateId;
	}
	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}
	public String getJumpUrl() {
		return JumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		JumpUrl = jumpUrl;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
