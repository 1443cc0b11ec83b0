/*
 * Sets the first pay password for the account after confirming the login password. Two fields must
 * both hold text before the complete button is enabled. On click, passwordTest validates them
 * against the login password that bindData read from preferences, then PayPasswordProtocol posts
 * both values to /member/setPayPassword. mOperatingFlag blocks repeat submits until a callback
 * clears it. On success the app-wide and stored Is_Pay_Password_Setted flags become true and the
 * screen closes with RESULT_OK, which SettingsActivity uses to relabel its pay-password row.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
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
import com.mellabex.taok.protocols.my.PayPasswordProtocol;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

@SuppressLint("NewApi")
public class SetPayPwdActivity extends BaseActivity {
	private EditText mInputLoginPassword;
	private EditText mInputPayPassword;
	private Button mCompleteBtn;
	private ToggleButton mTogglePassword;
	private TopBar mTopBar;
	
	private PayPasswordProtocol mPayPasswordProtocol;
	
	/**
	 * True while a set request is in flight; both callbacks reset it, so extra taps during the
	 * request send nothing.
	 */
	private boolean mOperatingFlag = false;

	/**
	 * The stored login password, read from the last_login_password preference in bindData.
	 * passwordTest compares the typed login password with it through EncriptUtils.checkPassword,
	 * so that check depends on bindData having run first.
	 */
	private String mLoginPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById lookups in initContentView, which would
		// otherwise return null.
		setContentView(R.layout.activity_setpaypwd);
		mPayPasswordProtocol = new PayPasswordProtocol();
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar)findViewById(R.id.setPayPwd_topBar);
		mInputLoginPassword = (EditText)findViewById(R.id.setPayPwd_loginPwd);
		mInputPayPassword = (EditText)findViewById(R.id.setPayPwd_payPassword);
		mTogglePassword = (ToggleButton)findViewById(R.id.setPayPwd_toggle_password);
		mCompleteBtn = (Button)findViewById(R.id.setPayPwd_complete);
		// The button starts disabled because both fields are empty at first; refreshBtnStatus
		// enables it once both have text.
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
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changePasswordShown(isChecked);
			}
		});
		mCompleteBtn.setOnClickListener(SetPayPasswordClickListener);
		// Both fields feed the same refreshBtnStatus, so the button state always reflects the two
		// fields together rather than only the one that changed.
		mInputLoginPassword.addTextChangedListener( new TextWatcher() {
			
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
		mInputPayPassword.addTextChangedListener( new TextWatcher() {
			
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
	
	/**
	 * Enables the button only when neither field is empty. For example, a filled login field with
	 * an empty pay field keeps it disabled with the inactive background.
	 */
	private void refreshBtnStatus(){
		if(TextUtils.isEmpty(mInputLoginPassword.getText()) || TextUtils.isEmpty(mInputPayPassword.getText())){
			mCompleteBtn.setBackgroundResource(R.drawable.login_bg_pressed);
			mCompleteBtn.setEnabled(false);
		}else{
			mCompleteBtn.setBackgroundResource(R.drawable.selector_submit_button_bg);
			mCompleteBtn.setEnabled(true);
		}
	}
	
	private View.OnClickListener SetPayPasswordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// passwordTest runs before the flag check, so its toasts still appear while a request
			// is pending; only input that passes every check starts a request.
			if(passwordTest() && !mOperatingFlag){
				mOperatingFlag = true;
				String logPassword = mInputLoginPassword.getText().toString();
				String payPassword = mInputPayPassword.getText().toString();

				mPayPasswordProtocol.requestData(getActivity(),
						"/member/setPayPassword", mPayPasswordProtocol.getSetPayPasswordParams(
								getActivity(),logPassword,payPassword), new ProtocolAbs.OnRespnseListener() {
							
							@Override
							public void onResponse(boolean success, String result) {
								mOperatingFlag = false;
								if(success){
									showToastShort(getActivity(), "支付密码设置成功");
									// The in-memory flag and the preference are both updated, so
									// the change is visible now and after a restart. setResult
									// precedes finishA so the RESULT_OK is in place when the
									// screen closes and SettingsActivity receives it.
									mApplication.isPayPasswordSetted = true;
									SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "Is_Pay_Password_Setted", true);
									setResult(RESULT_OK);
									finishA();
								}else{
									showToastShort(getActivity(),mPayPasswordProtocol.getResaultMsg(result));
								}
							}
						},new ProtocolAbs.OnErrorListener() {
							
							@Override
							public void onError(VolleyError error) {
								mOperatingFlag= false;
								// no response body when the request failed before reaching the server
								if(error.networkResponse != null && error.networkResponse.data != null){
									showToastShort(getActivity(), new String(error.networkResponse.data));
								}
							}
						});
			}
		}
	};
	
	
	@Override
	protected void bindData() {
		mLoginPassword = SharePreferenceManager.getSpreferenceData_String(this, "last_login_password");
	}

	@Override
	protected void request() {

	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Only the pay-password field follows the toggle; the login-password field keeps whatever
	 * input type the layout gives it.
	 */
	void changePasswordShown(boolean isPasswordVisible) {
		if(isPasswordVisible){
			mInputPayPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			mInputPayPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());	
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported: empty login password,
	 * empty pay password, login password not matching the stored one, then pay password format.
	 * For example, with both fields filled but a wrong login password, only the wrong-login toast
	 * appears and the pay format is never checked.
	 */
	boolean passwordTest() {
		boolean flag = true;
		String logPassword = mInputLoginPassword.getText().toString();
		String payPassword = mInputPayPassword.getText().toString();
		if(TestUtils.isEmpty(logPassword)){
			showToast(this, "登录密码不能为空",  2000);
			flag = false;
		}else if(TestUtils.isEmpty(payPassword)){
			showToast(this, "支付密码不能为空",  2000);
			flag = false;
		}else if(!EncriptUtils.checkPassword(logPassword, mLoginPassword)){
			showToast(this, "登录密码错误", 2000);
			flag = false;
		}else if(!TestUtils.isPasswordFormat(payPassword)){
			showToast(this, "支付密码必须为6-16位数字或英文", 2000);
			flag = false;
		}
		
		return flag;
	}
}
