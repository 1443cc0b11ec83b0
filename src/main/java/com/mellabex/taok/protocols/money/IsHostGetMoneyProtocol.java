/*
 * Checks whether the member has got an activity's reward; the type picks among cash, coupon and
 * card endpoints. getParams sends login parameters plus the activity id, and parse extracts the
 * sharing texts.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传入 type 调用不同的接口(现金、优惠券、会员卡)
 *
 */
public class IsHostGetMoneyProtocol extends ProtocolAbs {

	private static final String TAG = IsHostGetMoneyProtocol.class.getSimpleName();
	
	private static final String CRASH_URL = "/profit/cashGot";
	private static final String COUPON_URL = "/profit/couponGot";
	private static final String CARD_URL = "/profit/cardGot";
	
	private static final String P_CRASH_ACTID = "act_id";
	
	/**
	 * 1 selects cash, 2 coupon and 3 card; 0 or any other value returns null.
	 */
	public String getUrl(int type) {
		String mUrl = null;
		
		switch (type) {
		case 1:
			mUrl = getCrashUrl();
			break;
			
		case 2:
			mUrl = getCouponUrl();
			break;
			
		case 3:
			mUrl = getCardUrl();
			break;
		}
		
		return mUrl;
	}
	
	public String getCrashUrl() {
		return CRASH_URL;
	}
	
	public String getCouponUrl() {
		return COUPON_URL;
	}
	
	public String getCardUrl() {
		return CARD_URL;
	}
	
	public Map<String, String> getParams(String actId) {
		Map<String, String> params = new HashMap<String, String>();
		
		// Login fields are added first by the inherited paramLoginPart, then act_id.
		paramLoginPart(params);
		
		params.put(P_CRASH_ACTID, getFilterParam(actId));
		
		return params;
	}
	
	/**
	 * share_msg and share_info must both be present; if either is missing, both map values are
	 * empty strings, so callers can read both keys. null is returned when the response is not a
	 * JSON object.
	 */
	public Map<String, String> parse(String response) {
		
		try {
			JSONObject jResp = new JSONObject(response);
			
			if (null != jResp) {
				Map<String, String> map = new HashMap<String, String>();
				
				if (jResp.has("share_msg") && jResp.has("share_info")) {
					map.put("ShareMsg", jResp.getString("share_msg"));
					map.put("ShareInfo", jResp.getString("share_info"));
				} else {
					map.put("ShareMsg", "");
					map.put("ShareInfo", "");
				}
				
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
