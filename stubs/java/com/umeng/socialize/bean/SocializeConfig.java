package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's configuration, which no registry serves. The stand-in shows no
 * share panel, no toasts and no sign-in screen, so these settings are accepted and change nothing.
 */
public class SocializeConfig {

	public void closeToast() {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void cleanListeners() {
	}

	/**
	 * The stand-in never starts a sign-in activity, so no activity result belongs to a handler: always null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
