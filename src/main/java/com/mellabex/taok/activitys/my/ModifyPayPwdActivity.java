/*
 * Lets the user change the pay password. The submit button is enabled only while both fields are
 * non-empty, a toggle shows or masks the new pay password, and a link opens the
 * forgot-pay-password screen. The activity is itself the click listener for the submit button and
 * the link, and onClick routes by view id. Submission validates with passwordTest and then sends
 * the old and new values to "/member/updatePayPassword". mOperatingFlag keeps one request
 * outstanding at a time and both callbacks clear it. Nothing is stored locally, and the screen
 * closes on success.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PayPasswordProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * “我的”模块 - 设置 - 修改支付密码
 */
@SuppressLint("NewApi")
public class ModifyPayPwdActivity extends BaseActivity implements View.OnClickListener{

	private TopBar mTopBar;
	private EditText mInputOldPassword;
	private EditText mInputPayPassword;
	private ToggleButton mTogglePassword;
	private Button mCompleteBtn;
	private TextView mForgetPwd;
	
	private PayPasswordProtocol mPayPasswordProtocol;
	/**
	 * Set while an update request is in flight. modifyPayPassword sends nothing while it is true.
	 */
	private boolean mOperatingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypaypwd);
		
		mPayPasswordProtocol = new PayPasswordProtocol();
		
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.modifyPayPwd_topBar);
		mInputOldPassword = (EditText) findViewById(R.id.modifyPayPwd_oldPassword);
		mInputPayPassword = (EditText) findViewById(R.id.modifyPayPwd_payPassword);
		mTogglePassword = (ToggleButton) findViewById(R.id.modifyPayPwd_toggle_password);
		mCompleteBtn = (Button) findViewById(R.id.modifyPayPwd_complete);
		mForgetPwd = (TextView) findViewById(R.id.modifyPayPwd_forgetPassword);
		
		// Both inputs start empty, so the button starts disabled with the greyed background.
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
		// Both views share this activity as their listener, so onClick must switch on the view id
		// to tell them apart.
		mCompleteBtn.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		
		mInputOldPassword.addTextChangedListener(new TextWatcher() {
			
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

		mInputPayPassword.addTextChangedListener(new TextWatcher() {
			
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
	 * Same rule as the login screen. Whitespace-only input counts as non-empty here, and
	 * passwordTest makes the final decision.
	 */
	private void refreshBtnStatus(){
		if(TextUtils.isEmpty(mInputOldPassword.getText())
				|| TextUtils.isEmpty(mInputPayPassword.getText())){
			mCompleteBtn.setBackgroundResource(R.drawable.login_bg_pressed);
			mCompleteBtn.setEnabled(false);
		}else {
			mCompleteBtn.setBackgroundResource(R.drawable.selector_submit_button_bg);
			mCompleteBtn.setEnabled(true);
		}
	}
	
	/**
	 * The flag is checked and set before reading the fields, so a second tap during a pending
	 * request is dropped. The text is captured once, at send time.
	 */
	private void modifyPayPassword(){
		if(!mOperatingFlag){
			mOperatingFlag = true;
			String oldPassword = mInputOldPassword.getText().toString();
			String payPassword = mInputPayPassword.getText().toString();
			mPayPasswordProtocol.requestData(getActivity(), "/member/updatePayPassword",
					mPayPasswordProtocol.getUpdatePayPasswordParams(getActivity(), oldPassword, payPassword),
					new ProtocolAbs.OnRespnseListener(){
						@Override
						public void onResponse(boolean response, String data) {
							// Clearing the flag before branching lets the user correct input and
							// resubmit after a refusal.
							mOperatingFlag = false;
							if(response){
								showToastShort(getActivity(), "支付密码修改成功");
								finishA();
							}else{
								showToastShort(getActivity(), mPayPasswordProtocol.getResaultMsg(data));
							}
							
						}
					}, new ProtocolAbs.OnErrorListener() {
						@Override
						public void onError(VolleyError error) {
							mOperatingFlag = false;
							// errors without a server response (e.g. no connection) carry no body
							if(error.networkResponse != null && error.networkResponse.data != null){
								// Only errors that carry a response body show a toast. The bytes
								// are decoded with the default charset.
								showToastShort(getActivity(), new String(error.networkResponse.data));
							}
						}
					});
		}
	}
	
	void changePasswordShown(boolean isOn) {
	      if(isOn){
	    	  // Only the new pay-password field is toggled, and the old field stays masked as the
	    	  // layout set it.
	    	  mInputPayPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	      }else{
	    	  mInputPayPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	      }
	}

	/**
	 * No local state is loaded. passwordTest never compares the old pay password with a stored
	 * value, and it checks only for emptiness and the new password's format.
	 */
	@Override
	protected void bindData() {

	}

	@Override
	protected void request() {
	}
	
	/**
	 * The first failing check shows its toast and the rest are skipped. For example, an old value
	 * with an empty new field reports "new pay password cannot be empty". Returns true only when
	 * all checks pass.
	 */
	boolean passwordTest(){
		boolean ret = false;
		
		String oldPassword = mInputOldPassword.getText().toString();
		String payPassword = mInputPayPassword.getText().toString();
		
		if(TestUtils.isEmpty(oldPassword)){
			showToast(getActivity(), "旧支付密码不能为空" , 2000);
		} else if(TestUtils.isEmpty(payPassword)){
			showToast(getActivity(), "新支付密码不能为空" , 2000);
		} else if(!TestUtils.isPasswordFormat(payPassword)){
			showToast(getActivity(), "新支付密码必须为6-16位数字或英文" , 2000);
		} else {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modifyPayPwd_complete:
			// Validation runs first, and modifyPayPassword then applies the in-flight guard.
			if(passwordTest()){
				modifyPayPassword();
			}
			break;
		case R.id.modifyPayPwd_forgetPassword:
			startActivity(getActivity(), ForgetPayPwdActivity.class, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
