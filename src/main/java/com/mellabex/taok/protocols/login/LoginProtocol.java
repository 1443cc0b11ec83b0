/*
 * Handles sign-in and two sign-out variants. parseLogin stores the session in the BaseApplication
 * singleton and through CommonUtils, sets the login flag and returns a Host. Other builders read
 * those globals, as the friend check does, so login must succeed before requests that need them.
 */
package com.mellabex.taok.protocols.login;

import android.content.Context;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.Host;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends ProtocolAbs {
	private static final String TAG = "LoginProtocol";

	private String LOGIN_URL = "/member/login";
	private String UNLOGIN_URL = "/member/logout";

	public static final String P_PLATFORM = "platform";
	public static final String P_ANDROID_TOKEN = "android_token";
	public static final String P_IOS_TOKEN = "ios_token";
	public static final String P_USERNAME = "username";
	public static final String P_PASSWORD = "password";
	public static final String P_KEY = "key";

	public String getLoginUrl() {
		return LOGIN_URL;
	}

	/**
	 * strings[0] is the username and strings[1] the raw password. Key, device token and platform
	 * are put before the try. If strings is too short or encryption throws, the map still holds
	 * them but lacks the password and possibly the username.
	 */
	public Map<String, String> getLoginParams(Context context, String... strings) {
		Map<String, String> params = new HashMap<String, String>();
		String mKeyString = EncriptUtils.randomKey();
		params.put(P_KEY, mKeyString);
		params.put(P_ANDROID_TOKEN,
						BaseApplication.getInstance().getAndroidToken());
		params.put(P_PLATFORM, "android-v1.0");
		try {
			params.put(P_USERNAME, getFilterParam(strings[0]));
			String mKey = EncriptUtils.getEncriptKey(mKeyString);
			params.put(P_PASSWORD, getFilterParam(EncriptUtils.encrypt(
					strings[1], mKey)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public Host parseLogin(Context context, String responseStr) {
		try {
			JSONObject response = new JSONObject(responseStr);
			// parse token
			String mToken = response.getString("token");
			// parse key
			String mKey = response.getString("key");
			// parse member id
			String mMemberId = response.getString("member_id");
			// parse mobile num
			String mMobileNum = response.getString("mobile");
			// set value to global value
			BaseApplication app = BaseApplication.getInstance();
			// Globals are written before the stored copies. The inherited token is then refreshed
			// from getToken so later calls on this instance use it. If getToken throws, the old
			// token is kept.
			app.mToken = mToken;
			app.mKey = mKey;
			app.mMemberId = mMemberId;
			app.mMobile = mMobileNum;
			try {
				token = BaseApplication.getInstance().getToken();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// save login data
			CommonUtils.setLoginMemberId(context, mMemberId);
			CommonUtils.setLoginToken(context, mToken);
			CommonUtils.setLoginKey(context, mKey);
			CommonUtils.setLoginMobile(context, mMobileNum);
			CommonUtils.setLoginFlag(context, true);
			Host host = new Host();
			host.setMemberId(mMemberId);
			host.setToken(mToken);
			host.setKey(mKey);
			return host;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getUnLoginUrl() {
		return UNLOGIN_URL;
	}

	/**
	 * Member id and token are read straight from the application rather than through paramLogin.
	 * This builder must therefore run before those fields are cleared.
	 */
	public Map<String, String> getUnLoginParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_PLATFORM, app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", app.mToken);
		return params;
	}

	public String getLogoutUrl_v2() {
		return "/member/logoutv2";
	}

	public Map<String, String> getLogoutParams_v2() {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}
}
