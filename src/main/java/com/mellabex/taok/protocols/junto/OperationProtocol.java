/*
 * Covers seven friend-directed actions. getUrl picks the path by type, and getParams builds the
 * body that carries only a friend id. The reward builders add their own fields. The cash reward
 * encrypts the pay password with a key derived from a fresh random key, which is sent beside it.
 * parseRobbery turns a rob reply into a map.
 */
package com.mellabex.taok.protocols.junto;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationProtocol extends ProtocolAbs {

	private static final String ROB_URL = "/gang/rob";
	private static final String REW_CARASH_URL = "/gang/rewardCash";
	private static final String REW_COUPON_URL = "/gang/rewardCoupon";
	private static final String REW_CARD_URL = "/gang/rewardCard";
	private static final String CAB_URL = "/gang/cable";
	private static final String PRI_URL = "/gang/praise";
	private static final String CRI_URL = "/gang/criticize";

	/**
	 * Types 0 to 6 select, in order, rob, cash reward, coupon reward, card reward, cable, praise
	 * and criticize. For example, 2 gives "/gang/rewardCoupon". Any other value returns null, so
	 * callers must pass a type in range.
	 */
	public String getUrl(int type) {
		String url = null;
		switch(type) {
		case 0:
			url = ROB_URL;
			break;
		case 1:
			url = REW_CARASH_URL;
			break;
		case 2:
			url = REW_COUPON_URL;
			break;
		case 3:
			url = REW_CARD_URL;
			break;
		case 4:
			url = CAB_URL;
			break;
		case 5:
			url = PRI_URL;
			break;
		case 6:
			url = CRI_URL;
			break;
		default:
			break;
		}
		return url;
	}
	
	public Map<String, String> getParams(String friend_id) {
		Map<String, String> params = new HashMap<String, String>();
        params.put("friend_id", getFilterParam(friend_id));
        paramLogin(params);
		return params;
	}
	
	/**
	 * The random key is sent as is under "key", and the password is encrypted with the key
	 * getEncriptKey derives from it. If any step throws, the exception is logged and the map is
	 * still returned. That map lacks "pay_password" and possibly "key", but paramLogin still runs.
	 */
	public Map<String, String> getRewardCrashParams(String friend_id, String crash, String remark, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_id", getFilterParam(friend_id));
		params.put("cash", getFilterParam(crash));
		params.put("remark", getFilterParam(remark));
		try {
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			String mKey = EncriptUtils.getEncriptKey(mKeyString);
			
			params.put("pay_password", getFilterParam(EncriptUtils.encrypt(
					password, mKey)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramLogin(params);
		return params;
	}
	
	public Map<String, String> getRewardCouponParams(String friend_id, String coupon_id, String remark) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_id", getFilterParam(friend_id));
		params.put("coupon_id", getFilterParam(coupon_id));
		params.put("remark", getFilterParam(remark));
		paramLogin(params);
		return params;
	}
	
	public Map<String, String> getRewardCardParams(String friend_id, String card_id, String remark) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_id", getFilterParam(friend_id));
		params.put("card_id", getFilterParam(card_id));
		params.put("remark", getFilterParam(remark));
		paramLogin(params);
		return params;
	}
	
	/**
	 * On success the map holds "TYPE" and "SUCCESS" as Integers and "REMARK" as a String. If any
	 * of the three is missing or cannot be converted, the whole result is null rather than partly
	 * filled.
	 */
	public Map<String, Object> parseRobbery(String responseStr) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			JSONObject root = new JSONObject(responseStr);
			int mType = root.getInt("type");
			int mSuccess = root.getInt("success");
			String mRemark = root.getString("remark");
			
			params.put("TYPE", mType);
			params.put("SUCCESS", mSuccess);
			params.put("REMARK", mRemark);
			
		} catch (JSONException e) {
			e.printStackTrace();
			params = null;
		}
		
		return params;
	}
	
}
