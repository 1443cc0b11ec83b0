package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.MsgSettingDetailBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback to the operators and the member's notification switches.
 */
public class SystemProtocol extends ProtocolAbs {

	/** The switches by the index the settings screen uses, as the server names them. */
	private static final String[] MSG_SETTING_KEYS = {"check_add_friend", "allow_friend_rob", "notice_earn_msg",
			"open_voice", "open_vibration"};

	public Map<String, String> getSystemSuggestParams(Context context, String content, String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", getFilterParam(content));
		params.put("mobile", getFilterParam(mobile));
		paramLogin(params);
		return params;
	}

	public Map<String, String> getMsgSettingDetailParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}

	/**
	 * Never null: a switch missing from the reply reads as off (0).
	 */
	public MsgSettingDetailBean getMsgSettingDetailBean(String result) {
		MsgSettingDetailBean bean = new MsgSettingDetailBean();
		try {
			JSONObject json = new JSONObject(result);
			bean.setCheckAddFriendFlag(json.optInt(MSG_SETTING_KEYS[0]));
			bean.setAllowFriendRobFlag(json.optInt(MSG_SETTING_KEYS[1]));
			bean.setNoticeEarnMsgFlag(json.optInt(MSG_SETTING_KEYS[2]));
			bean.setOpenVoiceFlag(json.optInt(MSG_SETTING_KEYS[3]));
			bean.setOpenVibrationFlag(json.optInt(MSG_SETTING_KEYS[4]));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Sets one switch: index 0 friend verification, 1 friends may rob, 2 earnings push, 3 sound,
	 * 4 vibration; value "1" on, "0" off.
	 */
	public Map<String, String> getMsgSettingParams(Context context, int index, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(MSG_SETTING_KEYS[index], getFilterParam(value));
		paramLogin(params);
		return params;
	}
}
