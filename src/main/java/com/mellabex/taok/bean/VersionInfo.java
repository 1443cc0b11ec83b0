package com.mellabex.taok.bean;

/**
 * The newest app version on the server: its name, its number (an integer in text, compared with
 * the installed version code) and where to download it.
 */
public class VersionInfo {

	private String mVersionName;
	private String mVersionNumber;
	private String mDownloadUrl;

	public String getVersionName() {
		return mVersionName;
	}
	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}
	public String getVersionNumber() {
		return mVersionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		mVersionNumber = versionNumber;
	}
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}
}
