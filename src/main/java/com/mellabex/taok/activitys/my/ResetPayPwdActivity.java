/*
 * Lets a user who has passed a verification step choose a new pay password. The check code comes
 * from the launching Intent's extras under CHECK_CODE. It is sent to /member/forgetPayPassword
 * through PayPasswordProtocol, together with the account mobile from BaseApplication and the typed
 * password. The complete button stays disabled until the field holds text, each click runs a
 * format check, and mOperatingFlag blocks further submits until the response or error callback
 * clears it. On success the user is sent to SettingsActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PayPasswordProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.ClearedEditText;

@SuppressLint("NewApi")
public class ResetPayPwdActivity extends BaseActivity {

	private ClearedEditText mInputPayPwd;
	private Button mCompleteBtn;
	private ToggleButton mTogglePassword;
	private TopBar mTopBar;
	
	private PayPasswordProtocol mPayPasswordProtocol;
	
	/**
	 * True while a reset request is in flight; both the response and error callbacks reset it, so
	 * a second tap during the request sends nothing.
	 */
	private boolean mOperatingFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById lookups in initContentView, which would
		// otherwise return null.
		setContentView(R.layout.activity_resetpaypwd);
		mPayPasswordProtocol = new PayPasswordProtocol();
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar)findViewById(R.id.resetPayPwdS_topBar);
		mInputPayPwd = (ClearedEditText)findViewById(R.id.resetPayPwd_payPassword);
		mTogglePassword = (ToggleButton)findViewById(R.id.resetPayPwd_toggle_password);
		mCompleteBtn = (Button)findViewById(R.id.resetPayPwd_complete);
		// The button starts disabled with the inactive background because the field is empty at
		// first; the text listener in setEventListeners switches both once text appears.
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
		mInputPayPwd.setOnTextChangedListener(new ClearedEditText.OnTextChangedListener() {
			
			@Override
			public void OnTextChanged() {
				// Runs on each change the widget reports: an empty field, including one just
				// cleared, disables the button again, so a click never submits an empty password.
				if(TextUtils.isEmpty(mInputPayPwd.getText())){
					mCompleteBtn.setBackgroundResource(R.drawable.login_bg_pressed);
					mCompleteBtn.setEnabled(false);
				}else{
					mCompleteBtn.setBackgroundResource(R.drawable.selector_submit_button_bg);
					mCompleteBtn.setEnabled(true);
				}
			}
		});
	}
	private View.OnClickListener SetPayPasswordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// payPasswordTest is evaluated before the flag, so a badly formed password still shows
			// its toast while a request is pending; only a valid one can set the flag.
			if(payPasswordTest() && !mOperatingFlag){
				mOperatingFlag = true;
				String payPassword = mInputPayPwd.getText().toString();
				String checkCode = "";
				// With no extras the code stays an empty string; if extras exist but lack
				// CHECK_CODE, Bundle.getString returns null, and that null is what goes into the
				// request params.
				Bundle mBundle = getIntent().getExtras();
				if(mBundle != null){
					checkCode  =  mBundle.getString("CHECK_CODE");
				}
				
				mPayPasswordProtocol.requestData(getActivity(),
						"/member/forgetPayPassword", mPayPasswordProtocol.getFindPayPasswordParams(
								getActivity(), BaseApplication.getInstance().mMobile,
								payPassword, checkCode), new ProtocolAbs.OnRespnseListener() {
							
							@Override
							public void onResponse(boolean success, String result) {
								mOperatingFlag = false;
								if(success){
									showToastShort(getActivity(), "支付密码修改成功");
									// back to the Settings screen the flow started from, closing the flow's screens
									GoTo(new Intent(getActivity(), SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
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
	
	/**
	 * Returns false and shows a two-second toast (pay password must be 6-16 digits or letters)
	 * whenever TestUtils.isPasswordFormat rejects the typed text; otherwise returns true.
	 */
	private boolean payPasswordTest(){
		boolean flag = true;
		String payPassword = mInputPayPwd.getText().toString();
		if(!TestUtils.isPasswordFormat(payPassword)){
			showToast(getActivity(),"支付密码必须为6-16位数字或英文" , 2000);
			flag = false;
		}
		return flag;
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void request() {

	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * When checked, the characters are shown in plain text via HideReturnsTransformationMethod;
	 * when unchecked, PasswordTransformationMethod masks them again.
	 */
	void changePasswordShown(boolean isPasswordVisible) {
		if(isPasswordVisible){
			mInputPayPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			mInputPayPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());	
		}
	}

}
