/*
 * A settings screen whose rows open the phone, login-password, pay-password, bank card,
 * third-party binding, message, help and version screens, and whose logout button ends the
 * session. bindData first labels the pay-password row from the cached
 * mApplication.isPayPasswordSetted. It then asks SystemSettingsProtocol for the server's value
 * and, when that differs, updates the label, the app flag and the Is_Pay_Password_Setted
 * preference. hasPayPassword decides whether the row opens ModifyPayPwdActivity or
 * SetPayPwdActivity, which is started for result with request code 1. Logout shows a loading
 * dialog, calls the logout endpoint and, on success, clears the session and returns to
 * MainActivity.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.pay.MyBankCardsActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.manager.VersionManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.LoginProtocol;
import com.mellabex.taok.protocols.my.SystemSettingsProtocol;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private TopBar mTopBar;
	
	private RelativeLayout mModifyPhone;
	private RelativeLayout mModifyLogPwd;
	private RelativeLayout mModifyPayPwd;
	private RelativeLayout mBankCards;
	private RelativeLayout mBindHosts;
	private RelativeLayout mMsgSetting;
	private RelativeLayout mProblems;
	private RelativeLayout mScore;
	private RelativeLayout mVersion;
	
	private TextView mPhoneNum;
	private TextView mCurrentPhoneNum;
	private TextView mVersionCode;
	
	private TextView mSetPayPasswordTV; //设置密码
	private Button mBtnLogout;
	private SystemSettingsProtocol mSystemSettingsProtocol;
	private LoadingDialog mLoadingDialog;
	private LoginProtocol mLoginProtocol;
	/**
	 * A local copy of whether a pay password exists. It is seeded from the app flag, then
	 * corrected by the server reply or by a successful SetPayPwdActivity result; onClick reads it
	 * to choose which pay-password screen to open.
	 */
	private boolean hasPayPassword= false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById lookups in initContentView, which would
		// otherwise return null.
		setContentView(R.layout.activity_settings);
		mSystemSettingsProtocol = new SystemSettingsProtocol();
		mLoginProtocol = new LoginProtocol();
		init();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar)findViewById(R.id.settings_topBar);
		mModifyPhone = (RelativeLayout)findViewById(R.id.settings_phoneNum_layout);
		mModifyLogPwd = (RelativeLayout)findViewById(R.id.settings_loginPassword_layout);
		mModifyPayPwd = (RelativeLayout)findViewById(R.id.settings_payPassword_layout);
		mBankCards = (RelativeLayout)findViewById(R.id.settings_bankCards_layout);
		mBindHosts = (RelativeLayout)findViewById(R.id.settings_bindHosts_layout);
		mMsgSetting = (RelativeLayout)findViewById(R.id.settings_msg_layout);
		mProblems = (RelativeLayout)findViewById(R.id.settings_problems_layout);
		mScore = (RelativeLayout)findViewById(R.id.settings_score_layout);
		mVersion = (RelativeLayout)findViewById(R.id.settings_version_layout);
		
		mPhoneNum = (TextView)findViewById(R.id.settings_phoneNum);
		mCurrentPhoneNum = (TextView)findViewById(R.id.current_phone_num);
		mVersionCode = (TextView)findViewById(R.id.settings_version);
		
		mSetPayPasswordTV = (TextView)findViewById(R.id.settings_payPassword_tv);
		mBtnLogout = (Button)findViewById(R.id.settings_logout);
	}

	@Override
	protected void setEventListeners() {
		mModifyPhone.setOnClickListener(this);
		mModifyLogPwd.setOnClickListener(this);
		mModifyPayPwd.setOnClickListener(this);
		mBankCards.setOnClickListener(this);
		mBindHosts.setOnClickListener(this);
		mMsgSetting.setOnClickListener(this);
		mProblems.setOnClickListener(this);
		mScore.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
	}

	@Override
	protected void bindData() {
		mVersionCode.setText(VersionManager.getCurrentVersionName(getActivity()));
		mCurrentPhoneNum.setText(BaseApplication.getInstance().mMobile);
		// The cached flag is shown at once so the label is already right before the network reply;
		// for example, a cached true shows the change-pay-password text immediately.
		hasPayPassword = mApplication.isPayPasswordSetted;
		if(hasPayPassword){
			mSetPayPasswordTV.setText("修改支付密码");
		}else{
			mSetPayPasswordTV.setText("设置支付密码");
		}
		mSystemSettingsProtocol.requestData(getActivity(), mSystemSettingsProtocol.getUrl(), 
				mSystemSettingsProtocol.getParams(), new ProtocolAbs.OnRespnseListener() {
					
					@Override
					public void onResponse(boolean success, String result) {
						if(success){
							// getPayPasswordSet is passed 0 as its second argument, and the flag
							// it returns is compared with the state already shown.
							boolean setFalg = mSystemSettingsProtocol.getPayPasswordSet(result, 0);
							// Only a mismatch touches the label, the app flag and the preference,
							// so a server reply that agrees with the cache writes nothing.
							if(setFalg != hasPayPassword){
								hasPayPassword = setFalg;
								if(hasPayPassword){
									mSetPayPasswordTV.setText("修改支付密码");
								}else{
									mSetPayPasswordTV.setText("设置支付密码");
								}
								mApplication.isPayPasswordSetted = hasPayPassword;
								SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "Is_Pay_Password_Setted", mApplication.isPayPasswordSetted);
							}
						}else{
							// On a failed response, the message extracted from the result by
							// getResaultMsg is shown as a toast.
							showToastShort(getActivity(), mSystemSettingsProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					
					@Override
					public void onError(VolleyError error) {
						// no response body when the request failed before reaching the server
						if(error.networkResponse != null && error.networkResponse.data != null){
							showToastShort(getActivity(), new String(error.networkResponse.data));
						}
					}
				});
	}

	@Override
	protected void request() {

	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle is made for each click; only the phone row fills it, with the current
		// mobile under phoneNum.
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {
		case R.id.settings_phoneNum_layout:
			bundle.putString("phoneNum", BaseApplication.getInstance().mMobile);
			startActivity(this, ModifyPhoneActivity.class, bundle,1);
			break;
		case R.id.settings_loginPassword_layout:
			startActivity(this, ModifyLoginPwdActivity.class,1);
			break;
		case R.id.settings_payPassword_layout:
			
			// An existing password leads to the modify screen. Otherwise the set screen is started
			// for result with code 1, so onActivityResult can relabel the row without waiting for
			// another bindData.
			if(hasPayPassword){
				startActivity(this, ModifyPayPwdActivity.class,1);
			}else{
				startActivityForResult(new Intent(getActivity(), SetPayPwdActivity.class), 1);
			}
			
			break;
		case R.id.settings_bankCards_layout:
			startActivity(this, MyBankCardsActivity.class,1);
			break;
		case R.id.settings_bindHosts_layout:
			startActivity(this, bindThirdPartActivity.class,1);
			break;
		case R.id.settings_msg_layout:
			startActivity(this , MsgSettingActivity.class,1);
			break;
		case R.id.settings_problems_layout:
			Bundle mBundle = new Bundle();
			mBundle.putString("URL",  "http://m.app.example/api/system/question");
			mBundle.putString("TITLE", "常见问题");
			startActivity(getActivity(), WebViewActivity.class, mBundle);
			break;
		case R.id.settings_score_layout:
			break;
		case R.id.settings_version_layout:
			VersionManager.executeVersionCheck(this);
			break;
		case R.id.settings_logout:
			// The returned dialog is kept in the field so both callbacks below hide the same one;
			// each callback hides it before doing anything else.
			mLoadingDialog = showLoadingDialog(mLoadingDialog);
			mLoginProtocol.requestData(getActivity(), mLoginProtocol.getLogoutUrl_v2(), mLoginProtocol.getLogoutParams_v2(),
					new ProtocolAbs.OnRespnseListener() {
				
				@Override
				public void onResponse(boolean success, String result) {
					hideLoadingDialog(mLoadingDialog);
					if(success){
						// Session state is cleared and currentPageIndex is reset to 0 before
						// navigating. FLAG_ACTIVITY_CLEAR_TOP finishes any screens stacked above
						// an existing MainActivity in the task.
						mApplication.logout();
						mApplication.currentPageIndex = 0;
						Intent in = new  Intent(SettingsActivity.this,MainActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						GoTo(in, 1);
					}else{
						showToastShort(getActivity(), mLoginProtocol.getResaultMsg(result));
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				
				@Override
				public void onError(VolleyError error) {
					hideLoadingDialog(mLoadingDialog);
					// no response body when the request failed before reaching the server
					if(error.networkResponse != null && error.networkResponse.data != null){
						showToastShort(getActivity(), new String(error.networkResponse.data));
					}
				}
			});
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 changes state; backing out of SetPayPwdActivity
		// returns RESULT_CANCELED and leaves the label as it was. SetPayPwdActivity has already
		// updated the app flag and preference before returning, so only the local state and the
		// label change here.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				hasPayPassword = true;
				mSetPayPasswordTV.setText("修改支付密码");
				break;
			default:
				break;
			}
		}
	}
}
