package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Setting, changing and resetting the member's pay password, and the SMS or voice code that the
 * reset needs. Passwords go out encrypted, as for the login password.
 */
public class PayPasswordProtocol extends ProtocolAbs {

	/** type "1" sends the code by SMS, "2" by a voice call. */
	public Map<String, String> getFindCheckCodeParams(Context context, String mobile, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", getFilterParam(mobile));
		params.put("type", getFilterParam(type));
		paramLogin(params);
		return params;
	}

	public Map<String, String> getTestFindCheckCodeParams(Context context, String mobile, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", getFilterParam(mobile));
		params.put("check_code", getFilterParam(code));
		paramLogin(params);
		return params;
	}

	public Map<String, String> getFindPayPasswordParams(Context context, String mobile, String payPassword,
			String checkCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", getFilterParam(mobile));
		params.put("check_code", getFilterParam(checkCode));
		putPasswords(params, "pay_password", payPassword);
		paramLogin(params);
		return params;
	}

	public Map<String, String> getSetPayPasswordParams(Context context, String loginPassword, String payPassword) {
		Map<String, String> params = new HashMap<String, String>();
		putPasswords(params, "password", loginPassword, "pay_password", payPassword);
		paramLogin(params);
		return params;
	}

	public Map<String, String> getUpdatePayPasswordParams(Context context, String oldPassword, String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		putPasswords(params, "old_pay_password", oldPassword, "pay_password", newPassword);
		paramLogin(params);
		return params;
	}

	/**
	 * Puts a fresh random "key", then each (name, plain password) pair encrypted with the key
	 * derived from it. If encryption fails the passwords are left out.
	 */
	private void putPasswords(Map<String, String> params, String... namesAndPasswords) {
		try {
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			String mKey = EncriptUtils.getEncriptKey(mKeyString);
			for (int i = 0; i < namesAndPasswords.length; i += 2) {
				params.put(namesAndPasswords[i], getFilterParam(EncriptUtils.encrypt(namesAndPasswords[i + 1], mKey)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
