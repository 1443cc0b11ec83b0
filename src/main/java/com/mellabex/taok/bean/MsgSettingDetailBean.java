/*
 * Carries five on-off message settings as ints, and each field comment reads 1 as on and 0 as off.
 * The setters store any int as given, with no check that it is 0 or 1.
 */
package com.mellabex.taok.bean;

/**
 * No constructor is declared, so a new instance starts with every flag at 0, which the field
 * comments read as off.
 */
public class MsgSettingDetailBean {

	private int checkAddFriendFlag;  // 好友验证开关   1：开启、0：关闭
	private int allowFriendRobFlag;		// 好友抢红包开关   1：开启   0：关闭
	private int noticeEarnMsgFlag;		// 赚钱信息通知   1：开启  0：关闭
	private int openVoiceFlag;		// 声音提示  1：开启   0：关闭
	private int openVibrationFlag;		// 震动提示  1：开启  0：关闭
	
	public int getCheckAddFriendFlag() {
		return checkAddFriendFlag;
	}
	public void setCheckAddFriendFlag(int checkAddFriendFlag) {
		this.checkAddFriendFlag = checkAddFriendFlag;
	}
	public int getAllowFriendRobFlag() {
		return allowFriendRobFlag;
	}
	public void setAllowFriendRobFlag(int allowFriendRobFlag) {
		this.allowFriendRobFlag = allowFriendRobFlag;
	}
	public int getNoticeEarnMsgFlag() {
		return noticeEarnMsgFlag;
	}
	public void setNoticeEarnMsgFlag(int noticeEarnMsgFlag) {
		this.noticeEarnMsgFlag = noticeEarnMsgFlag;
	}
	public int getOpenVoiceFlag() {
		return openVoiceFlag;
	}
	public void setOpenVoiceFlag(int openVoiceFlag) {
		this.openVoiceFlag = openVoiceFlag;
	}
	public int getOpenVibrationFlag() {
		return openVibrationFlag;
	}
	public void setOpenVibrationFlag(int openVibrationFlag) {
		this.openVibrationFlag = openVibrationFlag;
	}
}
