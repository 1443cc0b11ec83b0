/*
 * Asks the /square/checkPublish endpoint whether a publish of the given type can go ahead.
 * getParams builds the request map, and parse reduces the reply's status.code to an int.
 */
package com.mellabex.taok.protocols.pay;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HasEnoughPreProtocol extends ProtocolAbs {
	
	private static final String URL = "/square/checkPublish";

	public String getUrl() {
		return URL;
	}
	
	/**
	 * 
	 * @param publish_type publish type
	 * @return
	 */
	public Map<String, String> getParams(String publish_type){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", getFilterParam(publish_type));
		paramLogin(params);
		return params;
	}
	
	/**
	 * 
	 * @param response
	 * @return 0: status code "0000", 1: status code "0001", -1: otherwise
	 */
	public int parse(String response){
		try {
			JSONObject jobj = new JSONObject(response);
			// A reply that is not JSON, or that lacks status or code, throws into the catch and
			// falls through to -1.
			String code = jobj.getJSONObject("status").getString("code");
			if(code.equals("0000"))
				return 0;
			else if(code.equals("0001"))
				return 1;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
