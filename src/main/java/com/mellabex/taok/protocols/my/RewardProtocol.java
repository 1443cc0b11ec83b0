package com.mellabex.taok.protocols.my;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Agreeing to a friend's request for a reward (a message of type 2): gives coupons, cards or cash
 * and settles that message.
 */
public class RewardProtocol extends ProtocolAbs {

	private static final String COUPON_URL = "/gang/agreeCableCoupon";
	private static final String CARD_URL = "/gang/agreeCableCard";
	private static final String CASH_URL = "/gang/agreeCableCash";

	public String getCouponUrl() {
		return COUPON_URL;
	}

	/** couponIds is one or more coupon ids joined by commas. */
	public Map<String, String> getCouponParams(String friendId, String couponIds, String msgId, String content) {
		Map<String, String> params = getParams(friendId, msgId, content);
		params.put("coupon_id", getFilterParam(couponIds));
		return params;
	}

	public String getCardUrl() {
		return CARD_URL;
	}

	/** cardIds is one or more card ids joined by commas. */
	public Map<String, String> getCardParams(String friendId, String cardIds, String msgId, String content) {
		Map<String, String> params = getParams(friendId, msgId, content);
		params.put("card_id", getFilterParam(cardIds));
		return params;
	}

	public String getCashUrl() {
		return CASH_URL;
	}

	/**
	 * The pay password is encrypted with the key derived from a fresh "key"; if that fails it is
	 * left out.
	 */
	public Map<String, String> getCashParams(String friendId, String cash, String msgId, String content,
			String payPassword) {
		Map<String, String> params = getParams(friendId, msgId, content);
		params.put("cash", getFilterParam(cash));
		try {
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			params.put("pay_password", getFilterParam(EncriptUtils.encrypt(payPassword, EncriptUtils.getEncriptKey(mKeyString))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private Map<String, String> getParams(String friendId, String msgId, String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("friend_id", getFilterParam(friendId));
		params.put("message_id", getFilterParam(msgId));
		params.put("remark", getFilterParam(content));
		paramLogin(params);
		return params;
	}
}
