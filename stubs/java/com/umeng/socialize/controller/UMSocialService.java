package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's share/sign-in service, which no registry serves. It keeps the
 * content last set, logs each share it is asked to post, and reports every share and sign-out to the
 * caller's listener as done (code 200), so the app's code after a share runs.
 */
public class UMSocialService {
	/** Status the share SDK reports for a completed action. */
	private static final int STATUS_OK = 200;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BaseShareContent mShareMedia;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(BaseShareContent media) {
		mShareMedia = media;
	}

	/**
	 * Shares the content last set to the platform: logs it, then the listener hears onStart now and,
	 * on the main thread afterwards, onComplete(platform, 200, entity).
	 */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		Log.i("UMSocialService", "posted " + platform + " share: "
				+ (mShareMedia == null ? null : mShareMedia.getClass().getSimpleName()));
		if (listener == null)
			return;
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, STATUS_OK, mEntity);
			}
		});
	}

	/**
	 * Drops the sign-in for the platform (the stand-in holds none) and reports it done the same way.
	 */
	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		if (listener == null)
			return;
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}
}
