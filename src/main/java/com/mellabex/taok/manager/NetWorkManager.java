/*
 * Provides static checks for network permissions and connectivity, built on the platform
 * ConnectivityManager. The permission checks log an error and return false when the permission is
 * missing. The connectivity checks catch any exception and report false, or the invalid type,
 * instead of throwing. No state is kept between calls, so the methods can be called in any order.
 */
package com.mellabex.taok.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkManager {

	private static final String PERMISSION_INTERNET = "android.permission.INTERNET";  
	private static final String PERMISSION_ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";  
	private static final String TAG = "NetManager";

	public static final String NETWORK_TYPE_WIFI = "Wifi";
	public static final String NETWORK_TYPE_MOBILE = "Mobile";
	public static final String NETWORK_TYPE_INVALID = "Invalid";

	/**
	 * Returns true only when the INTERNET permission is granted to the calling process or to this
	 * app; otherwise it logs the missing permission.
	 */
	public static boolean hasInternetPermission(Context context){
		int permissionFlag = context.checkCallingOrSelfPermission(
				PERMISSION_INTERNET);//网络权限
		if (permissionFlag == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		else {
			Log.e(TAG, "Error: No Permission:"+PERMISSION_INTERNET+"!");
			return false;
		}
	}


	public static boolean hasAccessNetWorkStatePermission(Context context){
		int permissionFlag = context.checkCallingOrSelfPermission(
				PERMISSION_ACCESS_NETWORK_STATE);//网络状态access权限
		if (permissionFlag == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		else {
			Log.e(TAG, "Error: No Permission:"+PERMISSION_ACCESS_NETWORK_STATE+"!");
			return false;
		}
	}

	/**
	 * Treats the device as online when an active network exists and reports isAvailable. A null
	 * context throws inside the try block and so yields false.
	 */
	public static boolean isNetWorkAvailable(Context context){
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断WIFI网络是否可用
	 */
	public static boolean isWifiAvailable(Context context) {
		boolean isWifiConnect = false;
		if (context != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Asks about the wifi network by type rather than about the active network, and
				// requires isConnected. That is a stricter test than the isAvailable check in
				// isNetWorkAvailable.
				NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (ni != null && ni.isConnected()) {
					isWifiConnect = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isWifiConnect;
	}


	/**
	 * 判断MOBILE网络是否可用
	 */
	public static boolean isMobileAvailable(Context context) {
		boolean isMobileConnect = false;
		if (context != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Uses the same by-type test as the wifi check, but for the mobile network.
				NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (ni != null && ni.isConnected()) {
					isMobileConnect = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isMobileConnect;
	}

	/**
	 * 获取当前连接的是什么网络（WIFI,MOBILE）
	 * @return NETWORK_TYPE_WIFI、NETWORK_TYPE_MOBILE或NETWORK_TYPE_INVALID；context为null时返回null
	 */
	public static String getNetWorkTypeConnected(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				int type = info.getType();
				// An active network of any other type falls through to NETWORK_TYPE_INVALID. So
				// does having no active network or an exception.
				if (type == ConnectivityManager.TYPE_WIFI) {
					return NETWORK_TYPE_WIFI;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					return NETWORK_TYPE_MOBILE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NETWORK_TYPE_INVALID;
	}
}
