package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's share content, which no registry serves: holds what the app sets
 * for one platform.
 */
public abstract class BaseShareContent {
	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}
}
