/*
 * Supplies the relative endpoint paths and request parameter maps for phone-number registration.
 * The flow has four requests: checking whether a mobile is already registered, requesting an SMS
 * code, checking that code, and submitting the registration. Each get...Url method pairs with a
 * get...Params method that builds a new HashMap on every call. After a successful registration
 * response, parseRegister copies the returned session values into the BaseApplication singleton
 * and into CommonUtils storage. It then sets the login flag and returns a Host, so this is where a
 * newly created account becomes the logged-in one.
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

public class RegisterProtocol extends ProtocolAbs {

	private static final String TAG = RegisterProtocol.class.getSimpleName(); 
	
	// 是否已注册接口URL
	private String IS_REGISTERED_URL = "/member/mobileExist";
	// 请求注册验证码接口URL
	private String SEND_REGISTER_SMS_VER_URL = "/sms/register";
	// 注册所输入的验证码接口URL
	private String REGISTER_SMS_VER_URL = "/sms/checkRegister";
	// 注册接口URL
	private String REGISTER_URL = "/member/register";

	// 手机号参数名
	public static final String P_RSV_MOBILE = "mobile"; 
	// 请求验证码参数名
	public static final String P_SRSV_MOBILE = "mobile";
	public static final String P_SRSV_PLATFORM = "platform";
	public static final String P_SRSV_TYPE = "type";	
	// 验证码参数名
	public static final String P_RSV_VCODE = "check_code";
	
	/**
	 * Several constants map to the same wire name "mobile", but each is used by exactly one
	 * request builder, so renaming one affects only that request.
	 */
	public static final String P_IR_MOBILE = "mobile";
	
	public static final String P_REGISTER_PLATFORM = "platform";
	public static final String P_REGISTER_ANDROID_TOKEN = "android_token";
	public static final String P_REGISTER_IOS_TOKEN = "ios_token";
	public static final String P_REGISTER_MOBILE = "mobile";
	public static final String P_REGISTER_KEY = "key"; 
	public static final String P_REGISTER_PASSWORD = "password";
	public static final String P_REGISTER_AVATAR = "avatar";
	public static final String P_REGISTER_NICKNAME = "nickname";
	public static final String P_REGISTER_TAGS = "tags";
	public static final String P_REGISTER_CHECK_CODE = "check_code";
	public static final String P_REGISTER_INVITER = "inviter_mobile";
	
	public String getHasRegisteredUrl() {
		return IS_REGISTERED_URL;
	}
	
	/**
	 * Single-entry map for the mobileExist check; the mobile goes through getFilterParam like most
	 * values here.
	 */
	public Map<String, String> getIsRegisteredParams(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_IR_MOBILE, getFilterParam(mobile));
		return params;
	}
	
	public String getRegisterSMSVerUrl() {
		return SEND_REGISTER_SMS_VER_URL;
	}
	
	/**
	 * type is sent as its decimal string, so type 1 becomes "1"; platform is the fixed tag also
	 * sent on registration.
	 */
	public Map<String, String> getRegisterSMSVerParams(String mobileNumber,int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_SRSV_MOBILE, getFilterParam(mobileNumber));
		params.put(P_SRSV_TYPE, String.valueOf(type));
		params.put(P_SRSV_PLATFORM, "android-v1.0");
		return params;
	}
	
	public String getRegisterSMSCorrectedUrl() {
		return REGISTER_SMS_VER_URL;
	}
	
	/**
	 * Unlike the mobile, the code is put into the map as given, without getFilterParam.
	 */
	public Map<String, String> getRegisterSMSCorrectedParams(String mobileNumber, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_RSV_MOBILE, getFilterParam(mobileNumber));
		params.put(P_RSV_VCODE, code);
		return params;
	}
	
	public String getRegisterUrl() {
		return REGISTER_URL;
	}
	
	/**
	 * A new random key string is generated on every call and sent as key, and the password is
	 * encrypted with the key derived from that same string, so both entries must come from one
	 * call. Any exception is printed and swallowed, and the map keeps only the entries put before
	 * it: if encryption throws, it holds platform, android_token, mobile and key but no password
	 * or later fields.
	 */
	public Map<String, String> getRegisterParams(String mobile, String pwd, 
			String avatar, String nickName, String tags, String authCode, String inviterCode) {
		Map<String, String> params = new HashMap<String, String>();
		
		try {
			params.put(P_REGISTER_PLATFORM, "android-v1.0");
			
			// The push token is read from the BaseApplication singleton, not passed in by the
			// caller.
			params.put(P_REGISTER_ANDROID_TOKEN, getFilterParam(BaseApplication.getInstance().getAndroidToken()));
			// 生成随机串作为KEY
			String mKeyString = EncriptUtils.randomKey();
			// 根据随机串的KEY 获取加密KEY 用来加密注册密码
			params.put(P_REGISTER_MOBILE, getFilterParam(mobile));
			params.put(P_REGISTER_KEY, mKeyString);

			String mPublicKey = EncriptUtils.getEncriptKey(mKeyString);
			String mEncriptPwd = EncriptUtils.encrypt(pwd, mPublicKey);
			params.put(P_REGISTER_PASSWORD, getFilterParam(mEncriptPwd));
			
			params.put(P_REGISTER_AVATAR, getFilterParam(avatar));
			params.put(P_REGISTER_NICKNAME, getFilterParam(nickName));
			params.put(P_REGISTER_CHECK_CODE, getFilterParam(authCode));
			params.put(P_REGISTER_TAGS, getFilterParam(tags));
            params.put(P_REGISTER_INVITER, getFilterParam(inviterCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	/**
	 * All four fields are read with getString before anything is written, so a missing field
	 * throws JSONException and returns null without changing application or stored state.
	 */
	public Host parseRegister(Context context, String response) {
		try {
			JSONObject jsResp = new JSONObject(response);
			String mToken = jsResp.getString("token");
			String mKey = jsResp.getString("key");
			String mMemberId = jsResp.getString("member_id");
			String mMobileNum = jsResp.getString("mobile");
			
			// The in-memory singleton is updated first, so the inherited token refresh below can
			// read the new session.
			BaseApplication app = BaseApplication.getInstance(); 
			app.mToken = mToken;
			app.mKey = mKey;
			app.mMemberId = mMemberId;
			app.mMobile = mMobileNum;
			
			// Refreshes the token field inherited from ProtocolAbs from
			// BaseApplication.getToken(); an exception here is printed and the saving below still
			// runs.
			try {
				token = BaseApplication.getInstance().getToken(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Saves the same four values through CommonUtils, with the login flag set last, after
			// every value is stored.
			CommonUtils.setLoginMemberId(context, mMemberId);
			CommonUtils.setLoginToken(context, mToken);
			CommonUtils.setLoginKey(context, mKey);
			CommonUtils.setLoginMobile(context, mMobileNum);
			CommonUtils.setLoginFlag(context, true);
			
			// The returned Host carries member id, token and key; the mobile is stored but not set
			// on Host.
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
}
