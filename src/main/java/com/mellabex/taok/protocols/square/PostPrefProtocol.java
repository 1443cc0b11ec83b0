package com.mellabex.taok.protocols.square;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPrefProtocol extends ProtocolAbs {

/**
 * Function post a coupon or card to square.
 */

	private static final String URL_COUPON = "/square/publishCoupon";
	private static final String URL_CARD = "/square/publishCard";
	
	private static final String KEY_COUPON_IDS = "coupons";
	
	private static final String KEY_CARD_IDS = "cards";
	
	private static final String KEY_CONTENT = "content";
	
	/**
	 * Types other than 0 and 1 return a null URL.
	 */
	public String getUrl(int type) {
		String url = null;
		switch (type) {
		case 0:
			url = URL_COUPON;
			break;
			
		case 1:
			url = URL_CARD;
			break;

		default:
			break;
		}
		return url;
	}
	
	/**
	 * 
	 * @param type: 0 for coupon, 1 for card
	 * @param ids: list of coupons or cards
	 * @param content: any words written to go with the coupon or card. 
	 * @return
	 */
	public Map<String, String> getParams(int type, String ids, String content) {
		Map<String, String> params = new HashMap<String, String>();
		// For other types no ids key is added, so only content and the login fields are sent.
		switch (type) {
		case 0:
			// ids is sent as a single filtered value.
			params.put(KEY_COUPON_IDS, getFilterParam(ids));
			break;
			
		case 1:
			params.put(KEY_CARD_IDS, getFilterParam(ids));
			break;

		default:
			break;
		}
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
			// Returns null when act_id is missing or the response is not JSON.
			mResult = jb.getString("act_id");
			
		}  catch (JSONException e) { e.printStackTrace(); }

		return mResult;
	};
}
