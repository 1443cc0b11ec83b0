/*
 * Lets the user change the login password. The submit button is enabled only while both the
 * old-password and new-password fields are non-empty, and a toggle shows or masks the new
 * password. On submit, passwordValid checks that both fields are filled, that the old password
 * matches the hash that bindData reads from shared preferences under "last_login_password", and
 * that the new password has the right format. Only then is the update request sent. mOperatingFlag
 * blocks a second request while one is pending, and both callbacks clear it. On success the hash
 * of the new password replaces the stored one and the screen closes.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.UpdateLoginPwdProtocol;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * “我的”模块 - 设置 - 修改登录密码
 */
public class ModifyLoginPwdActivity extends BaseActivity {

	private TopBar mTopBar;
	private EditText mInputOldPassword;
	private EditText mInputNewPassword;
	private ToggleButton mTogglePassword;
	private Button mCompleteBtn;
	
	private UpdateLoginPwdProtocol mUpdateLoginPwdProtocol;
	
	/**
	 * Stored hash of the current login password. EncriptUtils.checkPassword uses it as the
	 * reference for the old-password entry, and a successful change overwrites its source in
	 * shared preferences.
	 */
	private String mLoginPassword;
	/**
	 * True from the moment a request is sent until its response or error callback runs. Clicks
	 * made while it is true send nothing.
	 */
	private boolean mOperatingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifylogpwd);
		
		mUpdateLoginPwdProtocol = new UpdateLoginPwdProtocol();
		
		init();

	}
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.modifyLogPwd_topBar);
		mInputOldPassword = (EditText) findViewById(R.id.modifyLogPwd_oldPassword);
		mInputNewPassword = (EditText) findViewById(R.id.modifyLogPwd_newPassword);
		mTogglePassword = (ToggleButton) findViewById(R.id.modifyLogPwd_toggle_password);
		mCompleteBtn = (Button) findViewById(R.id.modifyLogPwd_complete);
		
		// Both fields start empty, so the button starts greyed and disabled. refreshBtnStatus
		// switches it as the user types.
		mCompleteBtn.setBackgroundResource(R.drawable.login_bg_pressed);
		mCompleteBtn.setEnabled(false);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changePasswordShown(isChecked);
			}
		});
		
		mCompleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Validation runs before the flag test, so its error toasts still appear while a
				// request is pending. Only a valid click with no request outstanding sends one.
				if(passwordValid() && !mOperatingFlag){
					mOperatingFlag = true;
					mUpdateLoginPwdProtocol.requestData(getActivity(), 
							mUpdateLoginPwdProtocol.getUpdateLoginPwdUrl(),
							mUpdateLoginPwdProtocol.getUpdateLoginPwdParams(
									mInputOldPassword.getText().toString(),
									mInputNewPassword.getText().toString()
									), 
							new ProtocolAbs.OnRespnseListener(){
								@Override
								public void onResponse(boolean response,
										String data) {
									mOperatingFlag = false;
									if(response){
										// Stores the hash of the new password so that later
										// old-password checks in passwordValid compare against the
										// changed password. The field is read again at response
										// time, not when the request was sent.
										SharePreferenceManager.putSpreferenceData_String(getActivity(), "last_login_password",
												EncriptUtils.hashPassword(mInputNewPassword.getText().toString()));
										showToastShort(getActivity(), "登录密码修改成功");
										finishA();
									}else{
										// A false response means the server refused the change.
										// The message shown is whatever getResaultMsg extracts
										// from the returned data.
										showToastShort(getActivity(), mUpdateLoginPwdProtocol.getResaultMsg(data));
									}
								}													
							},new ProtocolAbs.OnErrorListener() {
								@Override
								public void onError(VolleyError error) {
									// Clearing the flag here lets the user retry after a network
									// failure. Without it, later clicks would be ignored.
									mOperatingFlag = false;
									// errors without a server response (e.g. no connection) carry no body
									if(error.networkResponse != null && error.networkResponse.data != null){
										// The response body is decoded with the platform default
										// charset by new String(byte[]).
										showToastShort(getActivity(), new String(error.networkResponse.data));
									}
								}
							});
				}
			}
		});
		
		mInputOldPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// A change to either field re-evaluates whether the button can be used.
				refreshBtnStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		mInputNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				refreshBtnStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void refreshBtnStatus()
	{
		// TextUtils.isEmpty is true for null or zero length only. A field holding just spaces
		// counts as filled and enables the button, and passwordValid then decides.
		if(TextUtils.isEmpty(mInputOldPassword.getText())
				|| TextUtils.isEmpty(mInputNewPassword.getText())){
			mCompleteBtn.setBackgroundResource(R.drawable.login_bg_pressed);
			mCompleteBtn.setEnabled(false);
		}else {
			mCompleteBtn.setBackgroundResource(R.drawable.selector_submit_button_bg);
			mCompleteBtn.setEnabled(true);
		}
	}
	
	void changePasswordShown(boolean isOn) {
      if(isOn){
    	  // HideReturnsTransformationMethod shows the text in plain form. Only the new-password
    	  // field is toggled, and the old-password field keeps its layout masking.
    	  mInputNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      }else{
    	  mInputNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }
  }

	@Override
	protected void bindData() {
		mLoginPassword = SharePreferenceManager.getSpreferenceData_String(this, "last_login_password");
	}

	@Override
	protected void request() {
	}
	
	/**
	 * The checks run in order and only the first failure shows a toast, so an empty old field is
	 * reported before anything else. For example, an old password that matches the stored hash
	 * with an empty new field yields only the "new password cannot be empty" toast. Returns true
	 * only when all four checks pass.
	 */
	private boolean passwordValid(){
		boolean ret = false;
		
		String oldPassword = mInputOldPassword.getText().toString();
		String newPassword = mInputNewPassword.getText().toString();
		
		if(TestUtils.isEmpty(oldPassword)){
			showToast(this, "旧登录密码不能为空" , 2000);
		}else if(TestUtils.isEmpty(newPassword)){
			showToast(this, "新登录密码不能为空" , 2000);
		}else if(!EncriptUtils.checkPassword(oldPassword, mLoginPassword)){
			showToast(this, "旧登录密码错误" , 2000);
		}else if(!TestUtils.isPasswordFormat(newPassword)){
			showToast(this, "新登录密码必须为6-16位数字或英文" , 2000);
		}else{
			ret = true;
		}
		
		return ret;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
