/*
 * Turns a stored JPush extras JSON string into a screen change. toJPushPage parses it with
 * JPushData.parseJson, reads jump_type and picks one of three private helpers. Each helper builds
 * a map of extras and asks JPushUtils.isLogin first. The target activity opens only when the user
 * is logged in; otherwise LoginActivity gets the map instead. Whenever the input is non-empty, the
 * stored push data is cleared afterwards, so the same jump is not replayed.
 */
package com.mellabex.taok.receivers;

import android.content.Context;
import android.text.TextUtils;

import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.MessageDetailActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * jpush跳转
 */
public class DoJPush {

	/**
	 * Null or empty data does nothing. Example: {"jump_type":2,"message_id":"x"} parses to
	 * jump_type "2" and message_id "x", so the message detail helper runs with "x" and the stored
	 * data is then cleared.
	 */
	public static void toJPushPage(Context context, String data) {
		if (!TextUtils.isEmpty(data)) {
			Map<String, String> resp = JPushData.parseJson(data);
			// 解析失败时按无跳转类型处理
			String mJumpType = resp == null ? null : resp.get(JPushData.KEY_JUMP_TYPE);
			if (TextUtils.isEmpty(mJumpType)) {
				JPushData.clearJPushData(context);
			} else {
				// A non-numeric jump_type is handled as an unknown type, so it is still cleared below.
				int mType;
				try {
					mType = Integer.parseInt(mJumpType);
				} catch (NumberFormatException e) {
					mType = -1;
				}
				// Types other than 1, 2 and 3, including the -1 from a bad number, open nothing
				// but still reach the clear below.
				switch (mType) {
				case 1:
					goToMessageList(context);
					break;
				case 2:
					String mMessageId = resp.get(JPushData.KEY_MESSAGE_ID);
					// Keeps the id non-null, so both the login extras and the detail intent carry
					// "" rather than null.
					if (TextUtils.isEmpty(mMessageId))
						mMessageId = "";
					goToMessageDetail(context, mMessageId);
					break;
				case 3:
					goToCashDetail(context);
					break;
				default:
					break;
				}
				JPushData.clearJPushData(context);
			}
		}
	}

	/**
	 * 跳转到消息列表 参数示例 {"jump_type":1}
	 */
	private static void goToMessageList(Context context) {
		Map<String, String> data = new HashMap<String, String>();
		// The map becomes extras on the LoginActivity intent only when isLogin finds the user
		// logged out.
		data.put("LoginFrom", "FromJpushMessage");
		if(JPushUtils.isLogin(context, data))
			JPushUtils.goToActivity(context, MyMessageActivity.class);	
	}

	/**
	 * 跳转到消息详情界面 参数示例 {"jump_type":2,"message_id":"aad8fe99c5ad43328f6afb7ad951183a"}
	 */
	private static void goToMessageDetail(Context context, String id) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("LoginFrom", "FromJpushMessageDetail");
		// The id also goes to the login screen, so it is not lost when login must happen before
		// the detail screen.
		data.put("MSG_ID", id);
		if(JPushUtils.isLogin(context, data))
			JPushUtils.goToActivity(context, MessageDetailActivity.class, "MSG_ID", id);		
	}

	/**
	 * 跳转到现金余额详情界面 参数示例 {"jump_type":3}
	 */
	private static void goToCashDetail(Context context) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("LoginFrom", "FromJpushCashDetail");
		if(JPushUtils.isLogin(context, data))
			JPushUtils.goToActivity(context, CashDetailsActivity.class);
	}
}
