package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's WeChat handler, which no registry serves: its settings are
 * accepted and change nothing.
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void showCompressToast(boolean show) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
