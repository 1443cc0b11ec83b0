package com.mellabex.taok.bean;

/**
 * The session a login or registration returned: member id, the still encrypted token and the key
 * it was encrypted with.
 */
public class Host {

	private String mMemberId;
	private String mToken;
	private String mKey;

	public void setMemberId(String memberId) {
		mMemberId = memberId;
	}
	public void setToken(String token) {
		mToken = token;
	}
	public void setKey(String key) {
		mKey = key;
	}
}
