package com.mellabex.taok.protocols.my;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a shop for the member, and cancels a collection by its collect id.
 */
public class ShopCollectOpProtocol extends ProtocolAbs {

	private static final String COLLECT_URL = "/collect/add";
	private static final String CANCLE_URL = "/collect/cancel";

	public String getCollectUrl() {
		return COLLECT_URL;
	}

	public Map<String, String> getAddParams(String businessId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("business_id", getFilterParam(businessId));
		paramLoginPart(params);
		return params;
	}

	/**
	 * Gives the new collection's id, needed to cancel it later; null if the reply lacks it.
	 */
	public String parseAdd(String result) {
		try {
			return new JSONObject(result).getString("collect_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCancleUrl() {
		return CANCLE_URL;
	}

	public Map<String, String> getCancleParams(String collectId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("collect_id", getFilterParam(collectId));
		paramLoginPart(params);
		return params;
	}
}
