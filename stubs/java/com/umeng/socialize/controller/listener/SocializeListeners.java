package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng share SDK's listener interfaces, which no registry serves.
 */
public class SocializeListeners {

	/** Hears a share: started, then completed with a status code (200 = shared). */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
	}

	/** Hears a client action such as a sign-out: started, then completed with a status code. */
	public interface SocializeClientListener {
		void onStart();

		void onComplete(int code, SocializeEntity entity);
	}
}
