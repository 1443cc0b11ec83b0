/*
 * Asks for the latest version info by sending type "1", and reads the version name, number and
 * download URL into a VersionInfo.
 */
package com.mellabex.taok.protocols.login;

import com.mellabex.taok.bean.VersionInfo;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionProtocol extends ProtocolAbs {
	public static final String URL = "/system/version";
	
	public String getURL() {
		return URL;
	}
	
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		return params;
	}
	
	/**
	 * optString yields an empty string for any missing field. So only text that is not a JSON
	 * object produces null.
	 */
	public VersionInfo parse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			VersionInfo info = new VersionInfo();
			info.setVersionName(json.optString("version_name"));
			info.setVersionNumber(json.optString("version_number"));
			info.setDownloadUrl(json.optString("download_url"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	

}
