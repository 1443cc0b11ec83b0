package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.BankCard;
import com.mellabex.taok.bean.ReserveInfo;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's bank cards: list, default, delete, and adding one after the pay password and an
 * SMS or voice code are checked.
 */
public class BankCardProtocol extends ProtocolAbs {

	public Map<String, String> getCardListParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}

	/**
	 * The cards that parsed before a malformed one; empty when "data" is missing.
	 */
	public List<BankCard> getBankList(String result) {
		List<BankCard> cards = new ArrayList<BankCard>();
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				BankCard card = new BankCard();
				card.setBankcardId(item.getString("bankcard_id"));
				card.setBank(item.getString("bank_name"));
				card.setCardInfo(item.getString("card_info"));
				cards.add(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cards;
	}

	/**
	 * The pay password is encrypted with the key derived from a fresh "key"; if that fails it is
	 * left out.
	 */
	public Map<String, String> getTestPayPasswordParams(Context context, String payPassword) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			params.put("pay_password", getFilterParam(EncriptUtils.encrypt(payPassword, EncriptUtils.getEncriptKey(mKeyString))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramLogin(params);
		return params;
	}

	/**
	 * The identity on record that a passed pay-password check answers with; null when a key is
	 * missing.
	 */
	public ReserveInfo getReserveInfo(String result) {
		try {
			JSONObject json = new JSONObject(result);
			ReserveInfo info = new ReserveInfo();
			info.setTrueName(json.getString("true_name"));
			info.setCredentialTypeId(json.getString("credential_type_id"));
			info.setCredentialIdNo(json.getString("credential_id_no"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Map<String, String> getSetDefaultCardParams(Context context, String bankcardId) {
		return getCardParams(bankcardId);
	}

	public Map<String, String> getDelCardParams(Context context, String bankcardId) {
		return getCardParams(bankcardId);
	}

	/** type "1" sends the code by SMS, "2" by a voice call. */
	public Map<String, String> getSendAddCardCheckCodeParams(Context context, String mobile, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", getFilterParam(mobile));
		params.put("type", getFilterParam(type));
		paramLogin(params);
		return params;
	}

	public Map<String, String> getAddCardParams(Context context, String cardNo, String cardType, String bankName,
			String credentialTypeId, String credentialIdNo, String trueName, String phone, String checkCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_no", getFilterParam(cardNo));
		params.put("card_type", getFilterParam(cardType));
		params.put("bank_name", getFilterParam(bankName));
		params.put("credential_type_id", getFilterParam(credentialTypeId));
		params.put("credential_id_no", getFilterParam(credentialIdNo));
		params.put("true_name", getFilterParam(trueName));
		params.put("mobile", getFilterParam(phone));
		params.put("check_code", getFilterParam(checkCode));
		paramLogin(params);
		return params;
	}

	/** The new card's id; null when the reply has none. */
	public String getAddCardID(String result) {
		try {
			return new JSONObject(result).getString("bankcard_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Map<String, String> getCardParams(String bankcardId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bankcard_id", getFilterParam(bankcardId));
		paramLogin(params);
		return params;
	}
}
