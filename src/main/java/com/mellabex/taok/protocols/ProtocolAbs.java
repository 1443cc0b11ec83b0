/*
 * Serves as the base for the app's server protocols. Subclasses build parameter maps and call
 * requestData, which adds BASE_URL in front of the path and posts through VolleyUtils. Every reply
 * goes through getResult, which reads the status object's code and msg and stores them in
 * mErrorCode and mErrorMsg. It treats "0000" as success and logs the user out on "1009"; the
 * caller's listener then gets that flag plus the raw text. Failures, including the offline check
 * made before sending, become a VolleyError whose NetworkResponse holds code 1001 or 1002 and a
 * readable message as its body.
 */
package com.mellabex.taok.protocols;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.utils.VolleyUtils;
import com.mellabex.taok.widgets.dialog.SimpleDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolAbs {

	/**
	 * Looked up when each instance is created.
	 */
	protected  BaseApplication app = BaseApplication.getInstance();


	public static final int PAGE_SIZE = 10;
	/**
	 * 接口根地址
	 */
	public static final String BASE_URL = "http://m.service-host.example/api";
	
	protected static final String MEMBER_ID = "member_id";
	protected static final String TOCKEN = "token";
	/**
	 * Static, so all protocol instances share it, and every constructor overwrites it with the
	 * current token.
	 */
	public static  String token;
	protected static final String PLATFORM = "platform";
	protected static final String PAGE_INDEX = "page";
	protected static final String PAGE_COUNT = "count";
	protected static final String PLATFORM_VALUE = "android-v1.0";
	protected static final String JSON_RESULT_KEY = "status";
	protected static final String RESULT_KEY_CODE = "code";
	protected static final String RESULT_KEY_MSG = "msg";
	
	protected String mErrorMsg;
	protected String mErrorCode;
	
	/**
	 * Refreshes the shared token each time any protocol is created. If getToken throws, the error
	 * is printed and the previous value stays.
	 */
	protected ProtocolAbs(){
		try {
			token = app.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the top-level total_number field. It returns 0 for empty text, JSON that isn't valid,
	 * or a missing key, because getInt throws JSONException and that is caught.
	 */
	public int getDataTotal(String result){
		if(!TextUtils.isEmpty(result)){
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if(obj != null){
					int total = obj.getInt("total_number");
					return total;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 参数过滤，为空值则补充一个空字符串，防止空指针异常
	 * @param str 要过滤的参数	
	 */
	public String getFilterParam(String str){
		// Both null and "" come back as "".
		if(TextUtils.isEmpty(str)){
			str = "";
		}
		return str;
	}

	public void requestData(final Context context, String url, final Map<String, String> params,
			final OnRespnseListener listener,final OnErrorListener errListener){
		// Checks the app-wide flag rather than asking the system. When offline, no request is made
		// and the error listener gets code 1001 with the disconnect message.
		if(!BaseApplication.isNetworkConnected){
			if(errListener != null){
				String errorMessage = "当前网络已断开,请重新连接";
				NetworkResponse resp = new NetworkResponse(1001, errorMessage.getBytes(), null, false);
				VolleyError error = new VolleyError(resp);
				errListener.onError(error);
			}
			return;
		}
		request(context, BASE_URL+url, params, listener, errListener);
	}

	/**
	 * Synchronized on this protocol instance, so calls made through the same instance enter here
	 * one at a time.
	 */
	private synchronized void request(final Context context,String url, Map<String, String> params,
			final OnRespnseListener listener,final OnErrorListener errListener){

		VolleyUtils mUtils = VolleyUtils.getInstance(context);
		//打印url
		Log.e("", "++++网络请求URL： "+url);
		//打印参数，token不输出
		if(params != null){
			Log.e("", "++++参数列表： ");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Token values are masked in the log; every other parameter is printed as it is.
				Log.e("", entry.getKey()+"： "+ (TOCKEN.equals(entry.getKey()) ? "***" : entry.getValue()));
			}
		}
		mUtils.postRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				//打印结果
				Log.e("", "++++请求结果： "+response);
				try {
					// The listener is called once per reply either way. If the body isn't JSON or
					// lacks status, code or msg, the JSONException path passes false with the raw
					// text.
					boolean resault = getResult(context, response);
					if (listener != null) {
						listener.onResponse(resault, response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(listener != null){
						listener.onResponse(false, response);
					}
				}
				
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Defaults to 1002 with a generic failure message. Timeouts, network errors and
				// no-connection errors become 1001; the original error's details are not passed
				// on.
				int mErrCode = 1002;
				String errorMessage = "请求失败";
				if (error != null && error instanceof TimeoutError) {
					errorMessage = "请求超时";
					mErrCode = 1001;
				} else if (error != null
						&& (error instanceof NetworkError || error instanceof NoConnectionError)) {
					errorMessage = "当前网络已断开,请重新连接";
					mErrCode = 1001;
				}
				NetworkResponse resp = new NetworkResponse(mErrCode, errorMessage.getBytes(), null, false);
				VolleyError models = new VolleyError(resp);
				if (errListener != null) {
					errListener.onError(models);
				}
			}
		});

	}

	public boolean getResult(final Context context,String result) throws JSONException{
		boolean resault=false;
		if(!TextUtils.isEmpty(result)){
			JSONObject obj = new JSONObject(result);
			if(obj != null){
				// getJSONObject and getString throw JSONException when a key is missing, so a
				// malformed reply reaches the caller through the throws clause.
				JSONObject resultObj = obj.getJSONObject(JSON_RESULT_KEY);
				if(resultObj != null){
					String resultCode = resultObj.getString(RESULT_KEY_CODE);
					String resultMsg = resultObj.getString(RESULT_KEY_MSG);
					// For example, {"status":{"code":"1009","msg":"x"}} logs the user out, shows
					// at most one re-login dialog, and returns false.
					if(resultCode.equals("1009")){
						//1009请求失败，登录过期  ，退出登录
						BaseApplication.getInstance().logout();
						// The shared flag stops several expired replies from stacking dialogs, and
						// both buttons clear it again.
						if(!BaseApplication.getInstance().isReLoginDialogShowing){
							BaseApplication.getInstance().isReLoginDialogShowing = true;
							final SimpleDialog dialog = new SimpleDialog(context, "登录已过期，重新登录？", null, "取消", "去登录", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									BaseApplication.getInstance().isReLoginDialogShowing = false;
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									BaseApplication.getInstance().isReLoginDialogShowing = false;
									Intent intent = new Intent(context, LoginActivity.class);
									intent.putExtra("LoginFrom", "Activity_Finish");
									context.startActivity(intent);
								}
							},0);
							
							dialog.show();
						}
						
							
						
					}
					// Set on every parsed reply, so getResultCode and getResultMsg reflect the
					// last reply this instance handled.
					mErrorCode = resultCode;
					mErrorMsg = resultMsg;
					resault = resultCode.equals("0000");
				}
			}
		}
		return resault;
	}
	
	
	/**
	 * Returns "" rather than throwing when the text is empty or malformed.
	 */
	public String getResaultCode(String result){
		String resultCode="";
		if(!TextUtils.isEmpty(result)){
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if(obj != null){
					JSONObject resultObj = obj.getJSONObject(JSON_RESULT_KEY);
					if(resultObj != null){
						resultCode = resultObj.getString(RESULT_KEY_CODE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}
	
	public String getResaultMsg(String result){
		String resultMsg="";
		if(!TextUtils.isEmpty(result)){
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				if(obj != null){
					JSONObject resultObj = obj.getJSONObject(JSON_RESULT_KEY);
					if(resultObj != null){
						resultMsg = resultObj.getString(RESULT_KEY_MSG);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This fallback text is used when msg is missing, empty, or can't be parsed.
		if(resultMsg.isEmpty()){
			resultMsg = "数据错误";
		}
		return resultMsg;
	}

	/**
	 * Adds the member id and token only when they are non-empty, and always adds the platform;
	 * existing entries with those keys are overwritten.
	 */
	public void paramLogin(Map<String, String> params){
		if(params != null){
			try {
				if(!TextUtils.isEmpty(app.mMemberId)){
					params.put(MEMBER_ID, app.mMemberId);
				}
				if(!TextUtils.isEmpty(app.getToken())){
					params.put(TOCKEN, app.getToken());
				}
				params.put(PLATFORM, PLATFORM_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds the same member id and token as paramLogin, but without the platform entry.
	 */
	public void paramLoginPart(Map<String, String> params){
		if(params != null){
			try {
				if(!TextUtils.isEmpty(app.mMemberId)){
					params.put(MEMBER_ID, app.mMemberId);
				}
				if(!TextUtils.isEmpty(app.getToken())){
					params.put(TOCKEN, app.getToken());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getResultMsg() {
		return mErrorMsg;
	}

	public String getResultCode(){
		return mErrorCode;
	}


	public interface OnRespnseListener{
		void onResponse(boolean isSuccess, String result);
	}

	public interface OnErrorListener{
		void onError(VolleyError error);
	}

}
