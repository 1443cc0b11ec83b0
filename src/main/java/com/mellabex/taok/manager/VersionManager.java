/*
 * Checks the server for a newer app build, and handles downloading and installing the package
 * file. executeVersionCheck asks CheckVersionProtocol for the latest version. It compares that
 * number with the installed versionCode and shows VersionUpdateDialog only when the server number
 * is larger; request errors are ignored. download saves to the fixed path from getTarget using
 * xUtils HttpUtils, and install hands a given path to the package installer.
 */
package com.mellabex.taok.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellabex.taok.bean.VersionInfo;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.CheckVersionProtocol;
import com.mellabex.taok.utils.FileUtils;
import com.mellabex.taok.widgets.dialog.VersionUpdateDialog;

import java.io.File;

public class VersionManager {

	// 下载目录
	public static final String APK_Dir = "Apoint";
	public static final String APK_NAME = "umPoint.apk";


	public static void executeVersionCheck(final Context context){
		final CheckVersionProtocol mCheckVersionProtocol = new CheckVersionProtocol();
		mCheckVersionProtocol.requestData(context, mCheckVersionProtocol.getURL(),
				mCheckVersionProtocol.getParams(),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if(success){
							VersionInfo mVersion = mCheckVersionProtocol.parse(result);
							getCurrentVersionName(context);
							int mCurrentVersionCode = getCurrentVersionCode(context);
							// For example, a server versionNumber of "12" against an installed
							// versionCode of 11 shows the dialog. A value of "11", blank text or
							// the text "null" shows nothing.
							if(!isBlank(mVersion.getVersionNumber())){
								int newVersionNumber = Integer.parseInt(mVersion.getVersionNumber());
								if(newVersionNumber > mCurrentVersionCode){
									VersionUpdateDialog mDialog = new VersionUpdateDialog(context,mVersion.getDownloadUrl(),mVersion.getVersionName());
									mDialog.show();
								}
							}
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					
					@Override
					public void onError(VolleyError error) {
						
					}
				});


	}


	/**
	 * Counts whitespace-only text and the literal string "null" as blank, in addition to empty
	 * text.
	 */
	public static boolean isBlank(String str){
		return TextUtils.isEmpty(str.trim()) || str.equals("null");
	}


	/**
	 * @Description: 获取当前版本名
	 */
	public static String getCurrentVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}



	/**
	 * @Description: 获取当前版本号
	 */
	public static int getCurrentVersionCode(Context context) {
		// Stays 0 if the package can't be found, so any positive server number then counts as
		// newer.
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取APK下载保存路径
	 */ 
	public static String getTarget() {
		// Joins the SD card path, the directory and the file name with slashes. For example,
		// "/sdcard" gives "/sdcard/Apoint/umPoint.apk".
		StringBuffer sb = new StringBuffer();
		sb.append(FileUtils.getSDCardPath());
		sb.append("/").append(APK_Dir);
		sb.append("/").append(APK_NAME);
		String directory = sb.toString();
		return directory;
	}


	public static void download(Context context,String url, RequestCallBack<File> callback) {
		// 检查sd卡是否存在
		if (!FileUtils.isSDCardExits()) {
			Toast.makeText(context, "当前没有插入SD卡", 2000).show();
			return;
		}

		String target = getTarget();

		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.download(url, target, callback);

	}


	public static void install(Context context,String target) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// Required when the context is not an Activity, because starting an activity from any
		// other context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points the installer at the absolute path using the file scheme and the package-archive
		// MIME type.
		intent.setDataAndType(Uri.parse("file://" + target),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
