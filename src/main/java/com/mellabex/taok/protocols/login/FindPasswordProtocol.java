/*
 * Builds the three requests of password recovery: sending an SMS code, checking that code, and
 * setting the new password. None of the builders reads login state. The last step encrypts the new
 * password with a key derived from a fresh random key and sends the random key under "key".
 */
package com.mellabex.taok.protocols.login;

import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordProtocol extends ProtocolAbs {

	private static final String TAG = "FindPasswordProtocol";

	private String FINDPWD_CODE_CORRECTED_URL = "/sms/checkForgetPassword";
	private String FIND_PASSWORD_URL = "/member/forgetPassword";
	private String FINDPWD_SEND_SMS_URL = "/sms/forgetPassword";

	public static final String P_FSS_MOBILE = "mobile";
	public static final String P_FSS_PLATFORM = "platform";
	public static final String P_FSS_TYPE = "type";

	public static final String P_FCC_MOBILE = "mobile";
	public static final String P_FCC_CODE = "check_code";

	public static final String P_FP_MOBILE = "mobile";
	public static final String P_FP_CODE = "check_code";
	public static final String P_FP_KEY = "key";
	public static final String P_FP_PLATFORM = "platform";
	public static final String P_FP_PASSWORD = "password";

	public String getSendFindPwdSMSUrl() {
		return FINDPWD_SEND_SMS_URL;
	}

	/**
	 * type is sent as its decimal string, so 2 becomes "2". The platform value is a fixed string.
	 */
	public Map<String, String> getSendFindPwdSMSParams(String mobile, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FSS_MOBILE, getFilterParam(mobile));
		params.put(P_FSS_TYPE, type + "");
		params.put(P_FSS_PLATFORM, "android-v1.0");
		return params;
	}

	public String getCodeVerUrl() {
		return FINDPWD_CODE_CORRECTED_URL;
	}

	public Map<String, String> getCodeVerParams(String mobile, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FCC_MOBILE, getFilterParam(mobile));
		params.put(P_FCC_CODE, getFilterParam(code));
		return params;
	}

	public String getFindPwdUrl() {
		return FIND_PASSWORD_URL;
	}

	/**
	 * Platform, mobile and code are put before key generation. If generating the key or encrypting
	 * throws, the exception is logged and the map is returned without "password" and possibly
	 * without "key".
	 */
	public Map<String, String> getFindPwdParams(String mobile, String code,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put(P_FP_PLATFORM, "android-v1.0");
			params.put(P_FP_MOBILE, getFilterParam(mobile));
			params.put(P_FP_CODE, getFilterParam(code));

			String mRandomKey = EncriptUtils.randomKey();
			params.put(P_FP_KEY, getFilterParam(mRandomKey));
			String mKey = EncriptUtils.getEncriptKey(mRandomKey);
			params.put(P_FP_PASSWORD, getFilterParam(EncriptUtils.encrypt(
					password, mKey)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

}
