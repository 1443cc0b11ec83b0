/*
 * Navigation helpers for push handling. Both goToActivity overloads start an activity in a new
 * task. isLogin checks the application-wide login flag and, when logged out, starts LoginActivity
 * with the given extras. isAppRuning checks whether a running task belongs to this package.
 * DoJPush calls isLogin before goToActivity, so a false result means the login screen has already
 * been started.
 */
package com.mellabex.taok.receivers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.base.BaseApplication;

import java.util.List;
import java.util.Map;

/**
 * jpush工具类
 */
public class JPushUtils {

	/**
	 * 开启新的Activity
	 */
	public static void goToActivity(Context context, Class<?> cls, String key, String value){
		Intent in = new Intent(context, cls);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity Context, such
		// as a receiver's.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// An empty key adds no extra, and value is then ignored.
		if(!TextUtils.isEmpty(key))
			in.putExtra(key, value);
		context.startActivity(in);
	}
	
	/**
	 * 开启新的Activity
	 */
	public static void goToActivity(Context context, Class<?> cls){
		Intent in = new Intent(context, cls);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
	
	/**
	 * 判断是否已经登录
	 */
	public static boolean isLogin(Context context, Map<String,String> data){
		// Returns true with no side effect when logged in; otherwise it starts LoginActivity and
		// returns false, so callers must not also open their target.
		if (!BaseApplication.getInstance().hasLogined) {
			Intent in = new Intent(context, LoginActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(data != null){
				for(Map.Entry<String,String> entry : data.entrySet()){
					String key = entry.getKey();
					String value = entry.getValue();
					if(!TextUtils.isEmpty(key))
						in.putExtra(key, value);
				}
			}
			context.startActivity(in);
			return false;
		} else
			return true;
	}

	/**
	 * 判断App是否已启动
	 */
	public static boolean isAppRuning(Context context) {
		String packageName = "com.mellabex.taok";
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks; a task counts only when both its top and base activities
		// belong to this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packageName)
					&& info.baseActivity.getPackageName().equals(packageName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}
}
