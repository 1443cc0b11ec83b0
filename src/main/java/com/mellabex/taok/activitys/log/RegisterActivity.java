/*
 * Runs the first step of registration: the user enters a phone number and asks for an SMS or voice
 * code, then submits the code. Each button first validates the number locally, then asks
 * RegisterProtocol whether the number is registered. mVerType decides what happens after that
 * check. When it is SMS or voice, a 60-second countdown starts and the code is sent. When it is 0,
 * the entered code is verified and RegisterInfoActivity opens with the number and code.
 * isButtonRequesting guards the two code buttons, and isRequesting guards the next button.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.WebViewActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.RegisterProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	TopBar mTopBar;
	EditText mTelNum, mVCode;
	Button mVoiceTest;
	Button mSMSTest;
	Button mNext;
	Button mLogin;
	TextView mTvProtocol;

	private RegisterProtocol mRegProtocol;

	private Thread mTimerTask;
	/**
	 * Seconds left in the countdown. The worker thread reads it and only mTimerHandler decrements
	 * it, on the main thread.
	 */
	private int mTimer = 60;

	/**
	 * Either 0, meaning the next-button flow, or one of the TAG_TIMER constants while a code
	 * request is pending.
	 */
	private int mVerType = 0;

	/**
	 * These values serve both as handler message codes, to pick which button shows the countdown,
	 * and as values of mVerType.
	 */
	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;

	/**
	 * Each request gets its own listener carrying one of these flags, so onResponse knows which
	 * call it is answering.
	 */
	private static final int REQUEST_REGISTER_VER = 0;
	private static final int REQUEST_SEND_CODE = 1;
	private static final int REQUEST_CODE_VER = 2;

	private boolean isRequesting = false;
	private boolean isButtonRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	@Override
	protected void onDestroy() {
		// Stopping the thread and removing queued messages keeps the handler from touching this
		// activity's views after it is destroyed.
		if (mTimerTask != null) {
			mTimerTask.interrupt();
			mTimerTask = null;
		}
		mTimerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.register_topBar);

		mTelNum = (EditText) findViewById(R.id.register_phoneNum);
		mVCode = (EditText) findViewById(R.id.register_testCode);

		mVoiceTest = (Button) findViewById(R.id.register_voiceTest);
		mSMSTest = (Button) findViewById(R.id.register_smsTest);
		mNext = (Button) findViewById(R.id.register_next);
		mLogin = (Button) findViewById(R.id.register_login);
		mTvProtocol = (TextView) findViewById(R.id.register_protocol);

	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mVoiceTest.setOnClickListener(this);
		mSMSTest.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mTvProtocol.setOnClickListener(this);
	}

	@Override
	protected void bindData() {

	}

	@Override
	protected void request() {

	}

	/**
	 * 点击短信验证或语音验证发起Timer页面表现的线程，60s内，不可以再点击
	 * 
	 * @param mode
	 */
	void startTimerTask(final int mode) {
		// Both code buttons are locked, not just the one tapped, so the other channel cannot be
		// requested during the countdown.
		mTimer = 60;
		mVoiceTest.setClickable(false);
		mSMSTest.setClickable(false);
		mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mVoiceTest.setTextColor(Color.parseColor("#FFA3A3A3"));
		mSMSTest.setTextColor(Color.parseColor("#FFA3A3A3"));

		switch (mode) {
		case TAG_TIMER_SMS:
			mSMSTest.setText(new StringBuilder(String.valueOf(mTimer))
					.append("s后重试").toString());
			break;
		case TAG_TIMER_VOICE:
			mVoiceTest.setText(new StringBuilder(String.valueOf(mTimer))
					.append("s后重试").toString());
			break;
		}

		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first message is sent right away, so "60s" is replaced by "59s" almost at
				// once. After 60 messages, about 59 seconds in, mTimer reaches 0 and the loop
				// ends. An interrupt ends it early through the catch.
				while (mTimer > 0) {
					try {
						mTimerHandler.sendEmptyMessage(mode);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		mTimerTask.start();

	}

	/**
	 * 更新计时器表现
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The guard keeps the value from going below 0 if messages are still queued after it
			// reaches 0.
			if (mTimer > 0) {
				mTimer--;
			}
			// At 0 both buttons become clickable again and get their active look back, whichever
			// mode was counting.
			if (mTimer == 0) {
				mSMSTest.setClickable(true);
				mVoiceTest.setClickable(true);
				mVoiceTest
						.setBackgroundResource(R.drawable.selector_phonenum_test);
				mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);
				mVoiceTest.setTextColor(Color.parseColor("#FFFFA339"));
				mSMSTest.setTextColor(Color.parseColor("#FFFFA339"));
				isButtonRequesting = false;
			}

			// msg.what picks the button whose label shows the countdown or its default text.
			switch (msg.what) {
			case TAG_TIMER_SMS:
				if (mTimer == 0) {
					mSMSTest.setText("短信验证码");
				} else if (mTimer > 0) {
					mSMSTest.setText(new StringBuilder(String.valueOf(mTimer))
							.append("s后重试").toString());
				}
				break;
			case TAG_TIMER_VOICE:
				if (mTimer == 0) {
					mVoiceTest.setText("语音验证码");
				} else if (mTimer > 0) {
					mVoiceTest.setText(new StringBuilder(String.valueOf(mTimer))
							.append("s后重试").toString());
				}
				break;
			}
			// The thread is interrupted and dropped here because the countdown is over, and so a
			// later startTimerTask can create a new one.
			if (mTimer == 0) {
				if (mTimerTask != null) {
					mTimerTask.interrupt();
					mTimerTask = null;
				}
				isButtonRequesting = false;
			}
		}
	};

	/**
	 * 电话号码验证，错则返回false,并toast提示
	 * 
	 * @return true:通过验证
	 */
	boolean mobileVer() {
		boolean isValid = false;

		// The empty check comes first so that it gets its own message, separate from a badly
		// formatted number.
		if (TextUtils.isEmpty(mTelNum.getText())) {
			showToast2s(this, "手机号码不能为空");
		} else if (!TestUtils.isMobileNumber(mTelNum.getText().toString())) {
			showToast2s(this, "请输入正确的手机号码");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 验证码验证，错则返回false并toast提示
	 */
	boolean vcodeVer() {
		boolean isValid = false;
		// Only presence is checked here; whether the code is correct is decided by the server in
		// requestSMSVer.
		if (TextUtils.isEmpty(mVCode.getText())) {
			showToast2s(this, "验证码不能为空");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 查询手机号是否已经注册
	 */
	void requestMobileRegistered() {
		if (mRegProtocol == null) {
			mRegProtocol = new RegisterProtocol();
		}
		OnRequestListener mRequestListener = new OnRequestListener(
				REQUEST_REGISTER_VER);
		// Every code request and every next tap starts here. What follows depends on mVerType when
		// the response arrives.
		mRegProtocol.requestData(this,
				mRegProtocol.getHasRegisteredUrl(), mRegProtocol
						.getIsRegisteredParams(mTelNum.getText().toString()),
				mRequestListener, mRequestListener);

	}

	/**
	 * 请求后台发送短信
	 */
	void requestSendSMS() {
		if (mRegProtocol == null) {
			mRegProtocol = new RegisterProtocol();
		}
		OnRequestListener mRequestListener = new OnRequestListener(
				REQUEST_SEND_CODE);
		// mVerType is sent along with the number and is still SMS or voice at this point, because
		// resetVerType runs only after this call.
		mRegProtocol.requestData(this,
				mRegProtocol.getRegisterSMSVerUrl(), mRegProtocol
						.getRegisterSMSVerParams(mTelNum.getText().toString(),
								mVerType), mRequestListener, mRequestListener);
	}

	/**
	 * 校验短信验证码
	 */
	void requestSMSVer() {
		if (mRegProtocol == null) {
			mRegProtocol = new RegisterProtocol();
		}
		OnRequestListener mRequestListener = new OnRequestListener(
				REQUEST_CODE_VER);
		mRegProtocol.requestData(this,
				mRegProtocol.getRegisterSMSCorrectedUrl(), mRegProtocol
						.getRegisterSMSCorrectedParams(mTelNum.getText()
								.toString(), mVCode.getText()
								.toString()), mRequestListener,
				mRequestListener);
	}

	void resetVerType() {
		// Example: a tap on the SMS button sets mVerType to 1, the check succeeds, the code is
		// sent, and this sets it back to 0, so the next-button flow runs verification instead of
		// sending another code.
		if (mVerType == TAG_TIMER_SMS || mVerType == TAG_TIMER_VOICE) {
			mVerType = 0;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_smsTest:
			// The flag is set before validation and cleared again if the number fails, so a
			// rejected number does not lock the button.
			if (!isButtonRequesting) {
				isButtonRequesting = true;
				if (mobileVer()) {
					mVerType = TAG_TIMER_SMS;
					requestMobileRegistered();
				} else {
					isButtonRequesting = false;
				}
			}
			break;
		case R.id.register_voiceTest:
			if (!isButtonRequesting) {
				isButtonRequesting = true;
				if (mobileVer()) {
					mVerType = TAG_TIMER_VOICE;
					requestMobileRegistered();
				} else {
					isButtonRequesting = false;
				}
			}
			break;
		case R.id.register_next:
			if (!isRequesting) {
				isRequesting = true;
				if (mobileVer()) {
					if (vcodeVer()) {
						// mVerType is 0 here after any earlier code request has finished, so a
						// successful check leads to requestSMSVer.
						requestMobileRegistered();
					} else {
						isRequesting = false;
					}
				} else {
					isRequesting = false;
				}
			}
			break;
		case R.id.register_protocol:
			Bundle bundle = new Bundle();
			bundle.putString("URL", "http://m.shop-service.example/api/system/service");
			bundle.putString("TITLE", "服务协议");
			startActivity(RegisterActivity.this, WebViewActivity.class, bundle);
			break;
		case R.id.register_login:
			// Closes this screen and returns to whatever screen opened it.
			finishA();
			break;
		}
	}

	class OnRequestListener implements ProtocolAbs.OnRespnseListener, ProtocolAbs.OnErrorListener {

		int mFlag = -1;

		public OnRequestListener(int flag) {
			mFlag = flag;
		}

		@Override
		public void onError(VolleyError error) {
			Log.e("", "ErrorListener：  " + error.getMessage());
			// 无响应（如超时、断网）时networkResponse为null
			if (error.networkResponse != null
					&& error.networkResponse.data != null) {
				showToast2s(RegisterActivity.this,
						new String(error.networkResponse.data));
			}
			// Any transport error resets the type and both flags, so every button works again.
			resetVerType();
			isRequesting = false;
			isButtonRequesting = false;
		}

		@Override
		public void onResponse(boolean success, String result) {
			if (success) {
				switch (mFlag) {
				case REQUEST_REGISTER_VER:
					if (mVerType == TAG_TIMER_SMS || mVerType == TAG_TIMER_VOICE) {
						startTimerTask(mVerType);
						// The code buttons stay unclickable until the countdown ends, so clearing
						// the flag here does not allow a second request.
						isButtonRequesting = false;
						requestSendSMS();
						resetVerType();
					} else {
						requestSMSVer();
					}
					break;
				case REQUEST_SEND_CODE:
					// Nothing more is done here; the countdown already started before the send
					// request was made.
					break;
				case REQUEST_CODE_VER:
					isRequesting = false;
					Bundle bundle = new Bundle();
					bundle.putString("FROM", "FROM_REGISTER");
					bundle.putString("Mobile", mTelNum.getText().toString());
					bundle.putString("VCode", mVCode.getText().toString());
					// The number and code are passed on so the next step can send them again;
					// request code 1 is used.
					startActivity(RegisterActivity.this,
							RegisterInfoActivity.class, bundle, 1);
					break;
				}
			} else {
				showToast2s(RegisterActivity.this,
						mRegProtocol.getResultMsg());
				// A server-side failure resets state the same way as a transport error, after
				// showing the server's message.
				resetVerType();
				isRequesting = false;
				isButtonRequesting = false;
			}
		}
	}

}
