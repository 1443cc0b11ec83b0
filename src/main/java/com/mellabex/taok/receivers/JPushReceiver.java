package com.mellabex.taok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mellabex.taok.activitys.main.StartActivity;
import com.mellabex.taok.base.BaseApplication;

/**
 * Receives the push service's broadcasts. When the user opens a notification its extras are
 * saved and acted on: at once when the app is running, else after the app starts (MainActivity
 * reads them when isJPushEnter is set).
 */
public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String action = intent.getAction();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			JPushData.saveJPushData(context, JPushData.getJPush(context, bundle));
			if (JPushUtils.isAppRuning(context)) {
				DoJPush.toJPushPage(context, JPushData.getJPushData(context));
			} else {
				BaseApplication.getInstance().isJPushEnter = true;
				JPushUtils.goToActivity(context, StartActivity.class);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)
				|| JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			// The notification itself is shown by the push service; only its opening acts.
			Log.d(TAG, action + " extras: " + JPushData.getJPush(context, bundle));
		}
	}
}
