/*
 * Asks whether the logged-in member has collected a business, and parses the reply into a map with
 * Info and ID keys.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IsShopCollectedProtocol extends ProtocolAbs {

	private static final String TAG = IsShopCollectedProtocol.class.getSimpleName();
	
	private static final String URL = "/collect/businessCollected";
	
	private static final String P_BUSINESSID = "business_id";
	
	public String getUrl() {
		return URL;
	}
	
	/**
	 * Exceptions from paramLoginPart or filtering are caught here, so a partial map may be
	 * returned.
	 */
	public Map<String, String> getParams(String businessId) {
		Map<String, String> params = new HashMap<String, String>();
		
		try {
			paramLoginPart(params);
			
			params.put(P_BUSINESSID, getFilterParam(businessId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	/**
	 * collect_info is required; if it is missing, the result is null. collect_id is optional and
	 * becomes "" when absent, so {"collect_info":"x"} gives Info "x" and ID "".
	 */
	public Map<String, String> parse(String response) {
		
		try {
			JSONObject jResp = new JSONObject(response);
			
			if (null != jResp) {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("Info", jResp.getString("collect_info"));
				
				if (jResp.has("collect_id")) {
					map.put("ID", jResp.getString("collect_id"));
				} else {
					map.put("ID", "");
				}
				
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
