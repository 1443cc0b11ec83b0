/*
 * Sends a help post to /square/askHelp. getParams filters the content and applies paramLogin to
 * the map, and parse pulls act_id from the reply.
 */
package com.mellabex.taok.protocols.pay;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpProtocol extends ProtocolAbs {
	
	private static final String Url = "/square/askHelp";
	
	private static final String KEY_CONTENT = "content";

	public String getUrl() {
		return Url;
	}
	
	/**
	 * 
	 * @param content: help content to be posted.
	 * @return
	 */
	public Map<String, String> getParams(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_CONTENT, getFilterParam(content));
		paramLogin(params);
		return params;
	}
	
	/**
	 * 
	 * @param obj
	 * @return act_id
	 */
	public String parse(String obj) {
		String mResult = null;
		try {
			JSONObject jb = new JSONObject(obj);
			// mResult stays null when the reply is not JSON or has no act_id, so null means no
			// post id was returned.
			mResult = jb.getString("act_id");
			
		}  catch (JSONException e) { e.printStackTrace(); }

		return mResult;
	};

}
