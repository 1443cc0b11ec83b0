/*
 * Builds the parameter map for a /pay/scanPay payment. The map carries the payee id, the amount
 * and an encrypted pay password, and paramLogin is applied last.
 */
package com.mellabex.taok.protocols.pay;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

public class PayProtocol extends ProtocolAbs{
	
	private static final String URL = "/pay/scanPay";

	public String getUrl() {
		return URL;
	}
	
	/**
	 * 
	 * @param id: 支付对象
	 * @param cash: 支付金额
	 * @param pay_password: 支付密码，在此用随机密钥加密
	 * @return
	 */
	public Map<String, String> getParams(String id, String cash, String pay_password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("other_id", getFilterParam(id));
		params.put("cash", getFilterParam(cash));
		try {
			// A fresh random key is drawn on each call and sent as key, and the password is
			// encrypted with a key derived from that same string, so the two values must stay
			// paired. If encryption throws, key may already be in the map without pay_password.
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			params.put("pay_password", getFilterParam(EncriptUtils.encrypt(pay_password, EncriptUtils.getEncriptKey(mKeyString))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramLogin(params);
		return params;
	}

}
