/*
 * Reads JPush message fields from a Bundle and keeps the extras JSON in shared preferences under
 * FlagJPushData. It also converts between that JSON and a map holding jump_type and message_id.
 * getJPush fills the static fields and returns the extras string, saveJPushData stores it and
 * getJPushData reads it back. clearJPushData overwrites it with an empty string, which toJPushPage
 * skips as empty. toJson builds the same JSON shape that parseJson reads.
 */
package com.mellabex.taok.receivers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mellabex.taok.manager.SharePreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jpush 保存至本地的数据（便于界面启动时跳转）
 */
public class JPushData {
	
	public final static String KEY_EXTRAS="extras";
	/**
	 * JSON keys shared by toJson, parseJson and DoJPush.
	 */
	public final static String KEY_JUMP_TYPE="jump_type";
	public final static String KEY_MESSAGE_ID="message_id";
	
	/**
	 * Static copies of the last Bundle read by getJPush; each call overwrites all six.
	 */
	private static String RegisterionID= null;  //设备标识Id
	private static String Title= null;          //标题
	private static String MessageID = null;     //消息内容ID
	private static String Message = null;       //消息内容体
	private static String ContentType = null;   //消息内容类型
	private static String Extra = null;         //extras json key-value 的字符串
	
	/**
	 * Returns the extras string, which is null when the Bundle has no such entry.
	 */
	public static String getJPush(Context context, Bundle bundle){
		RegisterionID = JPushInterface.getRegistrationID(context);   // 设备标识
	    Title = bundle.getString(JPushInterface.EXTRA_TITLE);        // 标题
	    MessageID = bundle.getString(JPushInterface.EXTRA_MSG_ID);   // 消息内容ID
	    Message = bundle.getString(JPushInterface.EXTRA_MESSAGE);    // 消息内容体
	    ContentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);  // 消息内容类型
	    Extra = bundle.getString(JPushInterface.EXTRA_EXTRA);        // extras json key-value 的字符串
	    return Extra;
	}
	
	public static void saveJPushData(Context context,String extra){
		// Null or empty extras leave any previously stored value in place.
		if(!TextUtils.isEmpty(extra))
			SharePreferenceManager.putSpreferenceData_String(context, "FlagJPushData", extra);
	}
	
	public static String getJPushData(Context context){
		return SharePreferenceManager.getSpreferenceData_String(context, "FlagJPushData");
	}
	
	public static void clearJPushData(Context context){
		// Writes an empty string rather than removing the key.
		SharePreferenceManager.putSpreferenceData_String(context, "FlagJPushData", "");
	}
	
	// type = 1 开到消息列表, type=2 打开消息详情，msgid为消息ID，type=3,打开现金余额明细
	public static String toJson(String jumpType, String messageId) {
		// Example: toJson("2", "abc") gives an object with jump_type "2" and message_id "abc". A
		// null argument leaves its key out, and parseJson then fills that key with "".
		JSONObject data = new JSONObject();
		try {
			data.put(KEY_JUMP_TYPE, jumpType);
			data.put(KEY_MESSAGE_ID, messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * Returns null for null, empty or malformed input. Otherwise the map always has both keys,
	 * with "" for any key the JSON lacks. getString also turns a numeric jump_type such as 1 into
	 * "1".
	 */
	public static Map<String, String> parseJson(String extras){
		Map<String, String> data = null;
		if(!TextUtils.isEmpty(extras)){
			try {
				JSONObject obj = new JSONObject(extras);
				data = new HashMap<String, String>();
				if(null != obj){
					if(obj.has(KEY_JUMP_TYPE)){
						String mJumpType = obj.getString(KEY_JUMP_TYPE);
						data.put(KEY_JUMP_TYPE, mJumpType);
					} else
						data.put(KEY_JUMP_TYPE, "");
					if(obj.has(KEY_MESSAGE_ID)){
						String mMessageId = obj.getString(KEY_MESSAGE_ID);
						data.put(KEY_MESSAGE_ID, mMessageId);
					} else
						data.put(KEY_MESSAGE_ID, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Drops a partly filled map, so callers get either null or a map with both keys.
				data = null;
			}
		}
		return data;
	}
}
