package com.mellabex.taok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.manager.NetWorkManager;

/**
 * Keeps BaseApplication.isNetworkConnected up to date on each connectivity change (registered
 * in code by BaseApplication).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseApplication.isNetworkConnected = NetWorkManager.isNetWorkAvailable(context);
	}
}
