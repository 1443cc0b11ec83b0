/*
 * First step of a password reset: the user enters a mobile number, asks for an SMS or voice code,
 * then enters the code and goes on. Each action first asks RegisterProtocol about the number, and
 * the shared mVerType decides what the reply triggers. Its value is 1 or 2 for a code request,
 * which starts a 60-second countdown and sends the code, and 0 for the next button, which verifies
 * the code and opens FindPassword2Activity with the number and code. A background thread posts one
 * message per second to mTimerHandler, which updates the buttons on the main thread.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.FindPasswordProtocol;
import com.mellabex.taok.protocols.login.RegisterProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * <b>功能描述:</b>找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	TopBar mTopBar;			//标题栏
	EditText mTelNum;		//电话号码输入框
	EditText mVCode;		//验证码输入框
	Button mVoiceTest;		//语音测试(Btn)
	Button mSMSTest;		//短信测试(Btn)
	Button mBtnNext;		//下一步(Btn)
	
	RegisterProtocol mRegProtocol;//注册协议
	FindPasswordProtocol mFindPwdProtocol;//找回密码协议

	private static final int TAG_TIMER_SMS = 1;		//短信标记
	private static final int TAG_TIMER_VOICE = 2;	//语音标记
	private static final int REQUEST_REGISTER_VER = 0;//验证手机号码是否被注册(Flag)
	private static final int REQUEST_SEND_CODE = 1;	//发送短信验证码(Flag)
	private static final int REQUEST_CODE_VER = 2;	//验证码验证(Flag)
	/**
	 * 0 means the registration check came from the next button; the code buttons set it to
	 * TAG_TIMER_SMS or TAG_TIMER_VOICE, and resetVerType returns it to 0.
	 */
	private int mVerType = 0;						//标记(区分)验证码类型
	/**
	 * Decremented only by mTimerHandler on the main thread; the timer thread reads it to decide
	 * when to stop looping.
	 */
	private int mTimer = 60;						//计时器
	private Thread mTimerTask;						//计时器任务

	/**
	 * Guards the next-button flow; stays true through both the registration check and the code
	 * verification.
	 */
	private boolean isRequesting = false;			//标记(区分)用户是否正在请求
	/**
	 * Shared by both code buttons, so only one registration check for a code request runs at a
	 * time.
	 */
	private boolean isButtonRequesting = false;		//标记(区分)按钮是否正在请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		init();
	}

	@Override
	protected void onDestroy() {
		// The interrupt ends the timer loop through InterruptedException in sleep, and removing
		// pending messages keeps queued ticks from touching views after destroy.
		if (mTimerTask != null) {
			mTimerTask.interrupt();
			mTimerTask = null;
		}
		mTimerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar)findViewById(R.id.findPassword_topBar);
		mTelNum = (EditText)findViewById(R.id.findPassword_phoneNum);
		mVCode = (EditText)findViewById(R.id.findPassword_testCode);
		mVoiceTest = (Button)findViewById(R.id.findPassword_voiceTest);
		mSMSTest = (Button)findViewById(R.id.findPassword_smsTest);
		mBtnNext = (Button)findViewById(R.id.findPassword_next);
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
		mBtnNext.setOnClickListener(this);
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void request() {
		
	}

	/**
	 * One tick per message. Example: startTimerTask sets 60 and shows "60s后重试"; the first message
	 * is sent before the first sleep, so the label drops to 59 almost at once. After 60 messages
	 * mTimer is 0, both buttons become clickable again and the label is restored.
	 */
	private Handler mTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mTimer>0) {
				mTimer--;
			}
			if (mTimer == 0) {
				mSMSTest.setClickable(true);
				mVoiceTest.setClickable(true);
				mVoiceTest.setBackgroundResource(R.drawable.selector_phonenum_test);// 重新获取短信和语音验证码
				mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);// 重新获取短信和语音验证码
				mVoiceTest.setTextColor(Color.parseColor("#FFFFA339"));
				mSMSTest.setTextColor(Color.parseColor("#FFFFA339"));
			}
			// Only the button matching msg.what has its label changed; the other keeps its text.
			switch (msg.what) {
			case TAG_TIMER_SMS:
				if (mTimer == 0) {
					mSMSTest.setText("短信验证码");
				}else if (mTimer>0) {
					mSMSTest.setText(mTimer+"s后重试");
				}
				break;
			case TAG_TIMER_VOICE:
				if (mTimer == 0) {
					mVoiceTest.setText("语音验证码");
				}else if (mTimer>0) {
					mVoiceTest.setText(mTimer+"s后重试");
				}
				break;
			}
			
			// Stops the thread at zero even if it is sleeping.
			if (mTimer == 0 && mTimerTask != null) {
				mTimerTask.interrupt();
				mTimerTask = null;
			}
		}
		
	};
	
	/**
	 * <b>方法描述:</b>start a timer
	 */
	void startTimerTask(final int mode){
		// Restarts from 60 and disables both buttons, so neither code button accepts taps during
		// the countdown.
		mTimer = 60;
		mVoiceTest.setClickable(false);
		mSMSTest.setClickable(false);
		mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mVoiceTest.setTextColor(Color.parseColor("#FFA3A3A3"));
		mSMSTest.setTextColor(Color.parseColor("#FFA3A3A3"));
		
		switch (mode) {
		case TAG_TIMER_SMS:
			mSMSTest.setText(mTimer+"s后重试");
			break;
		case TAG_TIMER_VOICE:
			mVoiceTest.setText(mTimer+"s后重试");
			break;
		}
		
		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mTimer > 0) {
					try {
						// msg.what carries the mode, telling the handler which button label to
						// update.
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
	 * <b>方法描述:</b> To verify that the phone number is correct
	 * @return true Right, false otherwise.
	 */
	boolean mobileVer(){
		boolean flag = false;
		
		if (TextUtils.isEmpty(mTelNum.getText())) {
			showToast2s(this, "手机号码不能为空");
		} else if (!TestUtils.isMobileNumber(mTelNum.getText().toString())) {
			showToast2s(this, "请输入正确的手机号码");
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * <b>方法描述:</b>verify the verification code
	 * @return true if the code is not empty, false otherwise
	 */
	boolean vcodeVer(){
		boolean flag = false;

		if (TextUtils.isEmpty(mVCode.getText())) {
			showToast2s(this, "验证码不能为空");
		} else {
			flag = true;
		}
		return flag;
		
	}
	
	/**
	 * <b>方法描述:</b>request to verify whether the phone number is registered.
	 */
	void requestMobileRegistered(){
		
		if (mRegProtocol == null) {
			mRegProtocol = new RegisterProtocol();
		}
		// One object serves as both response and error listener; the flag picks the branch in
		// onResponse.
		OnRequestListener mRequestListener = new OnRequestListener(REQUEST_REGISTER_VER);
		
		mRegProtocol.requestData(this, 
				mRegProtocol.getHasRegisteredUrl(), 
				mRegProtocol.getIsRegisteredParams(mTelNum.getText().toString()), 
				mRequestListener,
				mRequestListener);
	}
	
	/**
	 * <b>方法描述:</b>request to get SMS, sends mVerType (sms 1, voice 2)
	 */
	void requestSendSMS(){
		if (mFindPwdProtocol == null) {
			mFindPwdProtocol = new FindPasswordProtocol();
		}
		OnRequestListener mRequestListener = new OnRequestListener(REQUEST_SEND_CODE);
		mFindPwdProtocol.requestData(this, 
				mFindPwdProtocol.getSendFindPwdSMSUrl(), 
				mFindPwdProtocol.getSendFindPwdSMSParams(mTelNum.getText().toString(), mVerType),
				mRequestListener,
				mRequestListener);
	}
	
	/**
	 * <b>方法描述:</b>request to verify the verification code
	 */
	void requestSMSVer(){
		if (mFindPwdProtocol == null) {
			mFindPwdProtocol = new FindPasswordProtocol();
		}
		OnRequestListener mRequestListener = new OnRequestListener(REQUEST_CODE_VER);
		mFindPwdProtocol.requestData(this, 
				mFindPwdProtocol.getCodeVerUrl(), 
				mFindPwdProtocol.getCodeVerParams(mTelNum.getText().toString(), mVCode.getText().toString()),
				mRequestListener,
				mRequestListener);
	}
	
	/**
	 * Sets the type back to 0, so a later registration reply takes the verify-code path.
	 */
	void resetVerType(){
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
		case R.id.findPassword_smsTest:
			// The flag is set before validation and cleared again if the number is invalid.
			if (!isButtonRequesting) {
				isButtonRequesting = true;
				if (mobileVer()) {
					mVerType = TAG_TIMER_SMS;
					requestMobileRegistered();
				}else {
					isButtonRequesting = false;
				}
			}
			break;
		case R.id.findPassword_voiceTest:
			if (!isButtonRequesting) {
				isButtonRequesting = true;
				if (mobileVer()) {
					mVerType = TAG_TIMER_VOICE;
					requestMobileRegistered();
				}else {
					isButtonRequesting = false;
				}
			}
			break;
		case R.id.findPassword_next:
			// Both fields are validated before the in-flight check, so invalid input shows a toast
			// even while a request runs.
			if (mobileVer() && vcodeVer()) {
				if(!isRequesting){
					isRequesting = true;
					requestMobileRegistered();
				}
			}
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
			// networkResponse is null when no response arrived (no connection, timeout)
			if (error.networkResponse != null) {
				showToast2s(FindPasswordActivity.this, new String(error.networkResponse.data));
			}
			// Any failed request resets the type and both guard flags.
			resetVerType();
			isRequesting = false;
			isButtonRequesting = false;
		}
		
		@Override
		public void onResponse(boolean bSuccess, String response) {
			switch (mFlag) {
			case REQUEST_REGISTER_VER:
				// The flow continues only when the result code equals "0001"; bSuccess is not
				// consulted here.
				boolean isResultSucceed = mRegProtocol.getResultCode().equals("0001");
				if (isResultSucceed) {
					if (mVerType == TAG_TIMER_SMS || mVerType == TAG_TIMER_VOICE) {
						// The countdown starts first and the button flag is cleared, since the
						// disabled buttons now block taps. The send request reads mVerType before
						// resetVerType clears it.
						startTimerTask(mVerType);
						isButtonRequesting = false;
						requestSendSMS();
						resetVerType();
					} else {
						// Type 0 means the next button started this, so the code is verified next;
						// isRequesting stays true until that reply.
						requestSMSVer();
					}
				} else {
					showToast2s(FindPasswordActivity.this, mRegProtocol.getResultMsg());
					resetVerType();
					isRequesting = false;
					isButtonRequesting = false;
				}
				break;
			case REQUEST_SEND_CODE:
				// On failure the message is shown, but the countdown started earlier keeps
				// running.
				if (!bSuccess) {
					showToast2s(FindPasswordActivity.this, mFindPwdProtocol.getResultMsg());
					resetVerType();
				}
				break;
			case REQUEST_CODE_VER:
				if (bSuccess) {
					Bundle b = new Bundle();
					b.putString("Mobile", mTelNum.getText().toString());
					b.putString("VCode", mVCode.getText().toString());
					
					// open activity input new password
					startActivity(FindPasswordActivity.this, FindPassword2Activity.class, b, 1);
					// Cleared after opening the next screen so a return to this screen allows
					// another attempt.
					isRequesting = false;
				} else {
					showToast2s(FindPasswordActivity.this, mFindPwdProtocol.getResultMsg());
					resetVerType();
					isRequesting = false;
				}
				break;
			}
		}
	}
	
}
