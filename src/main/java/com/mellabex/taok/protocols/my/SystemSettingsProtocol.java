package com.mellabex.taok.protocols.my;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's account settings: whether a pay password is set, and the balance it can pay from.
 */
public class SystemSettingsProtocol extends ProtocolAbs {

	private static final String URL = "/member/settingInfo";

	public String getUrl() {
		return URL;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}

	/**
	 * "FLAG" is the Integer pay_password_set (1 set, 0 not) and "VALUE" the balance text
	 * cash_left, e.g. "50.00". Null when either key is missing.
	 */
	public Map<String, Object> getPayPasswordSet(String result) {
		try {
			JSONObject json = new JSONObject(result);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("FLAG", json.getInt("pay_password_set"));
			map.put("VALUE", json.getString("cash_left"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether a pay password is set; defaultFlag stands in for a reply without the flag.
	 */
	public boolean getPayPasswordSet(String result, int defaultFlag) {
		try {
			return new JSONObject(result).optInt("pay_password_set", defaultFlag) == 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return defaultFlag == 1;
		}
	}
}
