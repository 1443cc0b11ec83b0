/*
 * Second step of a password reset: it reads the mobile number and verification code from the
 * starting intent's extras, lets the user type a new password and toggle whether it is visible,
 * checks it, then sends all three through FindPasswordProtocol. On success it returns to
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP; on failure it shows the server's message. The
 * isRequesting flag blocks a second submission until one of the two callbacks clears it.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.FindPasswordProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * <b>功能描述:</b>找回密码-2
 */
public class FindPassword2Activity extends BaseActivity{
	
	TopBar mTopBar;
	EditText mPassword;			//密码
	ToggleButton mToggle;		//显示密码
	Button mComplete;			//完成
	FindPasswordProtocol mFindPwdProtocol;
	
	Bundle bundle;
	String mMobile;//手机号码
	String mVCode; //手机验证码
	/**
	 * Set just before sending and cleared in both the response and error callbacks, so repeated
	 * taps on complete send only one request at a time.
	 */
	boolean isRequesting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password2);
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar)findViewById(R.id.findPassword2_topBar);
		mPassword = (EditText)findViewById(R.id.findPassword2_password);
		mToggle = (ToggleButton)findViewById(R.id.findPassword2_toggle_password);
		mComplete = (Button)findViewById(R.id.findPassword2_next);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changePasswordShown(isChecked);
			}
		});
		mComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is checked before the in-flight test, so a tap with an invalid
				// password shows its toast even while a request is pending.
				if (verPassword()) {
					if(!isRequesting){
						isRequesting = true;
						requestFindPassword();
					}
				}
			}
		});
	}
	
	/**
	 * <b>方法描述:</b>change the password display style
	 * @param b true to show the password in plain text
	 */
	void changePasswordShown(boolean b){
		if (b) {
			// HideReturnsTransformationMethod shows the typed characters;
			// PasswordTransformationMethod masks them.
			mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else {
			mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	protected void bindData() {
		// Expects the starting intent to carry extras; the keys "Mobile" and "VCode" match the
		// bundle FindPasswordActivity builds before opening this screen.
		bundle = getIntent().getExtras();
		mMobile = bundle.getString("Mobile");
		mVCode = bundle.getString("VCode");
	}

	@Override
	protected void request() {}
	
	/**
	 * <b>方法描述:</b>verification of password
	 * @return true if pass verify otherwise false
	 */
	boolean verPassword(){
		boolean flag = false;
		
		// The empty case is tested first so it gets its own message instead of the format message.
		if (TextUtils.isEmpty(mPassword.getText().toString())) {
			showToast2s(this, "请输入密码");
			
		} else if (!TestUtils.isPasswordFormat(mPassword.getText().toString())){
			showToast2s(this, "密码可设置为6-16位英文或数字");
			
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * <b>方法描述:</b>find password success, go back to login
	 */
	void setFindPasswordResult(){
		Intent intent = new Intent(this, LoginActivity.class);
		// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it,
		// including the reset screens, are finished and that instance comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LoginFrom", "Activity_FindPassword");
		GoTo(intent, 1);
	}
	
	
	/**
	 * <b>方法描述:</b>request to find password
	 */
	void requestFindPassword(){
		// Created on first submit and reused; the failure branch reads getResultMsg from this same
		// instance.
		if (mFindPwdProtocol == null) {
			mFindPwdProtocol = new FindPasswordProtocol();
		}
		mFindPwdProtocol.requestData(this, 
				mFindPwdProtocol.getFindPwdUrl(), 
				mFindPwdProtocol.getFindPwdParams(mMobile,mVCode,mPassword.getText().toString()), 
				new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean bSuccess, String response) {
						if (bSuccess) {
							setFindPasswordResult();
						} else {
							showToast2s(FindPassword2Activity.this, mFindPwdProtocol.getResultMsg());
						}
						// Cleared after either outcome so the user can submit again.
						isRequesting = false;
					}
				}, 
				new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						// networkResponse is null when no response arrived (no connection, timeout)
						if (error.networkResponse != null) {
							// The response body bytes are decoded with the platform default
							// charset and shown as the toast text.
							showToast2s(FindPassword2Activity.this, new String(error.networkResponse.data));
						}
						isRequesting = false;
					}
				});
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
}
