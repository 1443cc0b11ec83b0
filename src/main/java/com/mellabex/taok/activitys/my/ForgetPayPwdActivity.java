/*
 * Lets the user request a verification code by SMS or voice for the account's stored mobile
 * number, then submit the entered code to the server before moving on to reset the payment
 * password. Requesting a code starts a 60-second countdown: a worker thread posts one message per
 * second to mTimerHandler, which decrements the shared mTimer on the main thread, updates the
 * chosen button's label and re-enables both buttons at zero. The Next button is enabled only while
 * the code field holds text, and mOperatingFlag blocks a second check request until the first one
 * answers. onDestroy stops the worker and drops queued messages.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PayPasswordProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 页面 ：找回支付密码
 * */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class ForgetPayPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private TopBar mTopBar;
	private TextView mTvPhoneNum;
	private EditText mEditCode;
	private Button mNext, mSMSTest, mVoiceTest;
	// Shared by the send-code and check-code requests.
	private PayPasswordProtocol mPayPasswordProtocol;
	// True while a check request is outstanding; set in testCheckCode and cleared in both of its
	// callbacks, so repeated taps on Next send only one request.
	private boolean mOperatingFlag = false;
	
	// Seconds left in the countdown; only mTimerHandler decrements it, and the worker thread only
	// reads it to decide whether to keep looping.
	private int mTimer = 60;
	// Each value serves as the message what code and, as a string, as the type sent to the server.
	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;
	// The current countdown worker, or null once it has been interrupted at zero or on destroy.
	private Thread mTimerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpaypwd);
		mPayPasswordProtocol = new PayPasswordProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.forgetPayPwd_topBar);
		mTvPhoneNum = (TextView) findViewById(R.id.forgetPayPwd_currPhoneNum);
		mEditCode = (EditText) findViewById(R.id.forgetPayPwd_testCode);
		mSMSTest = (Button) findViewById(R.id.forgetPayPwd_smsTest);
		mVoiceTest = (Button) findViewById(R.id.forgetPayPwd_voiceTest);
		mNext = (Button) findViewById(R.id.forgetPayPwd_next);
		// Next starts disabled with the greyed background until the text watcher sees a non-empty
		// code.
		mNext.setBackgroundResource(R.drawable.login_bg_pressed);
		mNext.setEnabled(false);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				// 返回
				finishA();
			}
		});
		mSMSTest.setOnClickListener(this);
		mVoiceTest.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		mEditCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks the field itself rather than s, so any edit that leaves it empty disables
				// Next again.
				if (TextUtils.isEmpty(mEditCode.getText())) {
					mNext.setBackgroundResource(R.drawable.login_bg_pressed);
					mNext.setEnabled(false);
				} else {
					mNext.setBackgroundResource(R.drawable.selector_submit_button_bg);
					mNext.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void bindData() {
		// The number shown here is the same one sent with both requests below.
		mTvPhoneNum.setText(BaseApplication.getInstance().mMobile);
	}

	@Override
	protected void request() { }
	
	/**
	 * checkCode非空校验
	 * */
	boolean codeTest(){
		boolean result = true;
		if(TextUtils.isEmpty(mEditCode.getText())){
			showToast(this, "验证码不能为空", 2000);
			result = false;
		}
		return result;
	}
	
	/**
	 * 60秒倒计时任务
	 * */
	void startTimerTask(final int mode){
		mTimer = 60;
		// Both buttons are locked for the countdown whichever mode was chosen, but only the chosen
		// one shows the remaining seconds below.
		mVoiceTest.setClickable(false);
		mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mSMSTest.setClickable(false);
		mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mVoiceTest.setTextColor(getResources().getColor(R.color.textColor_5a5a5a));
		mSMSTest.setTextColor(getResources().getColor(R.color.textColor_5a5a5a));

		switch (mode) {
		case TAG_TIMER_SMS:
			mSMSTest.setText(new StringBuilder(String.valueOf(mTimer)).append("s后重试").toString());
			break;
		case TAG_TIMER_VOICE:
			mVoiceTest.setText(new StringBuilder(String.valueOf(mTimer)).append("s后重试").toString());
			break;
		default:
			break;
		}
		
		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first message goes out before the first sleep, so the label changes from 60s
				// to 59s at once; after about 59 more seconds the handler reaches zero.
				while(mTimer>0){
					try {
						mTimerHandler.sendEmptyMessage(mode);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					
				}
			}
		});
		mTimerTask.start();
	}
	
	// Created in a field initializer, so it is bound to the looper of the thread that builds the
	// activity, and all view updates and decrements of mTimer happen there.
	private Handler mTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The guard keeps mTimer from going negative if a message is still queued after it
			// reached zero.
			if(mTimer>0){
				mTimer--;
			}
			// At zero both buttons are restored, undoing the lock taken in startTimerTask.
			if(mTimer == 0){
				mSMSTest.setClickable(true);
				mVoiceTest.setClickable(true);
				mVoiceTest.setBackgroundResource(R.drawable.selector_phonenum_test);
				mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);
				mVoiceTest.setTextColor(getResources().getColor(R.color.textColor_ffa339));
				mSMSTest.setTextColor(getResources().getColor(R.color.textColor_ffa339));
			}
			switch (msg.what) {
			case TAG_TIMER_SMS:
				
				if(mTimer == 0){
					mSMSTest.setText("短信验证码");
				}else if(mTimer > 0){
					mSMSTest.setText(new StringBuilder(String.valueOf(mTimer)).append("s后重试").toString());
				}
				break;
			case TAG_TIMER_VOICE:
				
				if(mTimer == 0){
					mVoiceTest.setText("语音验证码");
				}else if (mTimer > 0) {
					mVoiceTest.setText(new StringBuilder(String.valueOf(mTimer)).append("s后重试").toString());
				}
				break;
			}
			// The interrupt wakes the worker from its sleep and it leaves the loop.
			if(mTimer==0 && mTimerTask!= null){
				mTimerTask.interrupt();
				mTimerTask = null;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 短信验证码
		case R.id.forgetPayPwd_smsTest:
			findCheckCode(TAG_TIMER_SMS);
			break;
		// 语音验证码
		case R.id.forgetPayPwd_voiceTest:
			findCheckCode(TAG_TIMER_VOICE);
			break;
		// 下一步
		case R.id.forgetPayPwd_next:
			testCheckCode();
			break;

		default:
			break;
		}
	}

	/**
	 * 根据类型发送短信或语音验证码
	 * 
	 * @param type 1：短信验证 2：语音验证
	 * */
	private void findCheckCode(int type) {
		// With no network, no countdown starts and nothing is sent.
		if (!BaseApplication.isNetworkConnected) {
			Toast.makeText(getActivity(), "当前网络已断开，请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request is sent and keeps running even if the
			// request fails.
			startTimerTask(type);
			mPayPasswordProtocol.requestData(
					getActivity(),
					"/sms/forgetPayPassword",
					mPayPasswordProtocol.getFindCheckCodeParams(getActivity(),
							BaseApplication.getInstance().mMobile,String.valueOf(type)),
					new ProtocolAbs.OnRespnseListener() {
						
						@Override
						public void onResponse(boolean isSuccess, String result) {
							// A successful send shows nothing; only the server's failure message
							// is toasted.
							if(!isSuccess){
								// 失败
								showToastShort(getActivity(), mPayPasswordProtocol.getResaultMsg(result));
							}
						}
					}, new ProtocolAbs.OnErrorListener() {
						
						@Override
						public void onError(VolleyError error) {
							// 超时或无连接时没有响应体
							if (error.networkResponse != null) {
								// Shows the raw response body, decoded with the platform default
								// charset.
								showToastShort(getActivity(), new String(error.networkResponse.data));
							}
						}
					});
		}
	}
	
	/**
	 * 验证找回支付密码验证码
	 * */
	private void testCheckCode(){
		// Requires a non-empty code and no check already in flight.
		if(codeTest() && !mOperatingFlag){
			mOperatingFlag = true;
			mPayPasswordProtocol.requestData(getActivity(), "/sms/checkForgetPayPassword",
					mPayPasswordProtocol.getTestFindCheckCodeParams(getActivity(),
							BaseApplication.getInstance().mMobile , mEditCode.getText().toString()),
					new ProtocolAbs.OnRespnseListener() {
						
						@Override
						public void onResponse(boolean isSuccess, String result) {
							mOperatingFlag = false;
							if(isSuccess){
								// 成功，进入重置支付密码页面
								Bundle mBumdle = new Bundle();
								// The verified code is handed to the reset screen under
								// CHECK_CODE.
								mBumdle.putString("CHECK_CODE", mEditCode.getText().toString());
								startActivity(ForgetPayPwdActivity.this, ResetPayPwdActivity.class, mBumdle, 1);
							}else {
								// 失败
								showToastShort(getActivity(), mPayPasswordProtocol.getResaultMsg(result));
							}
						}
						
					}, new ProtocolAbs.OnErrorListener() {
						
						@Override
						public void onError(VolleyError error) {
							// Cleared on error too, otherwise Next would stay blocked for as long
							// as this screen stays open.
							mOperatingFlag = false;
							// 超时或无连接时没有响应体
							if (error.networkResponse != null) {
								showToastShort(getActivity(), new String(error.networkResponse.data));
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the worker and removes pending messages so the handler does not touch the views of
		// a destroyed activity.
		if (mTimerTask != null) {
			mTimerTask.interrupt();
			mTimerTask = null;
		}
		mTimerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
