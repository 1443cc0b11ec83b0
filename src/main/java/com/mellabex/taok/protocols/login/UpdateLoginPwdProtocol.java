/*
 * Builds the request for changing the login password at /member/updatePassword. The member id
 * comes from the BaseApplication singleton and the token from the inherited token field, so a
 * session must already exist; neither is supplied by the caller. Each call generates a fresh
 * random key and encrypts both the old and the new password with the key derived from it.
 */
package com.mellabex.taok.protocols.login;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateLoginPwdProtocol extends ProtocolAbs {

	private static final String TAG = UpdateLoginPwdProtocol.class.getSimpleName();
	
	private static final String UPDATE_LOGIN_PWD_URL = "/member/updatePassword";
	
	// 公共参数
	public static final String P_UPDATE_LOGIN_PWD_PLATFORM = "platform";
	public static final String P_UPDATE_LOGIN_PWD_MEMBERID = "member_id";
	public static final String P_UPDATE_LOGIN_PWD_TOKEN = "token";
	public static final String P_UPDATE_LOGIN_PWD_KEY = "key";
	
	public static final String P_UPDATE_LOGIN_PWD_CODE = "check_code";
	// 旧密码
	public static final String P_UPDATE_LOGIN_PWD_OLDPASSWORD = "old_password";
	// 新密码
	public static final String P_UPDATE_LOGIN_PWD_PASSWORD = "password";
	
	public String getUpdateLoginPwdUrl() {
		return UPDATE_LOGIN_PWD_URL;
	}
	
	/**
	 * Both passwords share one derived key, so the key entry must come from this same call. Any
	 * exception is printed and swallowed; the returned map holds only what was put before it. If
	 * key derivation fails, for example, both passwords are missing.
	 */
	public Map<String, String> getUpdateLoginPwdParams(String oldPwd, String newPwd) {
		Map<String, String> params = new HashMap<String, String>();
		
		try {
			params.put(P_UPDATE_LOGIN_PWD_PLATFORM, "android-v1.0");
			params.put(P_UPDATE_LOGIN_PWD_MEMBERID, getFilterParam(BaseApplication.getInstance().mMemberId));
			// The inherited token is put as is, without getFilterParam, unlike member_id.
			params.put(P_UPDATE_LOGIN_PWD_TOKEN, token);
			
			// 生成随机串作为KEY
			String mKeyString = EncriptUtils.randomKey();
			// 根据随机串的KEY 获取加密KEY 用来加密新旧密码
			params.put(P_UPDATE_LOGIN_PWD_KEY, mKeyString);
			String mPublicKey = EncriptUtils.getEncriptKey(mKeyString);
			
			String mOldPwd = EncriptUtils.encrypt(oldPwd, mPublicKey);
			params.put(P_UPDATE_LOGIN_PWD_OLDPASSWORD, getFilterParam(mOldPwd));
			String mNewPwd = EncriptUtils.encrypt(newPwd, mPublicKey);
			params.put(P_UPDATE_LOGIN_PWD_PASSWORD, getFilterParam(mNewPwd));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
}
