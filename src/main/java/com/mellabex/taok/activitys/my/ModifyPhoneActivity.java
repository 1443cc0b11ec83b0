/*
 * Screen for switching the account's phone number. It shows the current number taken from the
 * "phoneNum" intent extra and offers inputs for a new number and a verification code, plus buttons
 * for SMS and voice codes. startTimerTask begins a 60-second countdown: it disables and greys the
 * other button, labels the chosen one, and a helper thread posts the first delayed message.
 * mTimerHandler then decrements the count once per message and reposts itself every second until
 * it reaches zero, when it restores both buttons. phoneTest and codeTest validate the two inputs
 * and toast on failure.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * “我的”模块 - 设置 - 更换手机号码
 */
public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

	private TopBar mTopBar;
	private TextView mCurrPhoneNum;
	private EditText mInputPhoneNew;
	private EditText mInputTestCode;
	private Button mSMSTest;
	private Button mVoiceTest;
	
	private String phoneNum;
	
	/**
	 * Message codes that tell mTimerHandler which button to relabel. startTimerTask posts them and
	 * the handler reposts the same code.
	 */
	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;
	/**
	 * Seconds left in the countdown, shared by both modes. Starting a countdown resets it to 60.
	 */
	private int mTimer = 60;
	private Thread mTimerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphone);
		init();
	}
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.modifyPhone_topBar);
		mCurrPhoneNum = (TextView) findViewById(R.id.modifyPhone_currPhoneNum);
		mInputPhoneNew = (EditText) findViewById(R.id.modifyPhone_phoneNumNew);
		mInputTestCode = (EditText) findViewById(R.id.modifyPhone_testCode);
		mSMSTest = (Button) findViewById(R.id.modifyPhone_smsTest);
		mVoiceTest = (Button) findViewById(R.id.modifyPhone_voiceTest);
	}
	@Override
	protected void setEventListeners() {
		mSMSTest.setOnClickListener(this);
		mVoiceTest.setOnClickListener(this);
		
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs there and can update the views.
	 */
	private Handler mTimerHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// The decrement comes before relabelling. Starting at 60, the first message turns the
    		// count to 59 and shows "59s后重试". The sixtieth message reaches 0, resets the label,
    		// and is not reposted.
    		if(mTimer > 0){
    			mTimer --;
    		}
    		
    		switch(msg.what){
    			case TAG_TIMER_SMS:
    				if(mTimer == 0){
    					mSMSTest.setText("短信验证码");
        				mSMSTest.setClickable(true);
        				mVoiceTest.setClickable(true);
        				// In SMS mode only the voice button was greyed, so only its background is
        				// restored here. The voice branch mirrors this for the SMS button.
        				mVoiceTest.setBackgroundResource(R.drawable.selector_phonenum_test);
    				}else if(mTimer > 0){
    					mSMSTest.setText(mTimer + "s后重试");
    				}
    				break;
    			case TAG_TIMER_VOICE:
    				if(mTimer == 0){
    					mVoiceTest.setText("语音验证码");
        				mSMSTest.setClickable(true);
        				mVoiceTest.setClickable(true);
        				mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);
    				}else if(mTimer > 0){
    					mVoiceTest.setText(mTimer + "s后重试");
    				}
    				break;
    		}
    		// Reposting under the same what value keeps the countdown in the mode it started with.
    		if(mTimer > 0){
    			sendEmptyMessageDelayed(msg.what, 1000);
    		}
    		if(mTimer == 0 && mTimerTask != null){
    			mTimerTask.interrupt();
    			mTimerTask = null;
    		}
    	}
	};

	@Override
	protected void bindData() {
		// The starting intent must carry extras containing "phoneNum", because getExtras() returns
		// null when the intent has none.
		phoneNum = this.getIntent().getExtras().getString("phoneNum");
		mCurrPhoneNum.setText(phoneNum);
	}

	@Override
	protected void request() {
	}
	
	boolean phoneTest(){
		boolean ret = false;
		
		if(TextUtils.isEmpty(mInputPhoneNew.getText())){
			showToast(this, "新手机号码不能为空" , 2000);
		}else if(!TestUtils.isMobileNumber(mInputPhoneNew.getText().toString())){
			showToast(this, "请输入正确的手机号码", 2000);
			mInputPhoneNew.setText("");
		}else{
			ret = true;
		}
		
		return ret;
	}
	
	boolean codeTest(){
		boolean ret = false;
		if(TextUtils.isEmpty(mInputTestCode.getText())){
			showToast(this, "验证码不能为空", 2000);
		}else{
			ret = true;
		}
		
		return ret;
	}
	
	void startTimerTask(final int mode){
		// The count is reset before labelling, so the button first reads "60s后重试".
		mTimer = 60;
		switch(mode){
		case TAG_TIMER_SMS:
			mVoiceTest.setClickable(false);
			mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
			mSMSTest.setText(mTimer + "s后重试");
			break;
		case TAG_TIMER_VOICE:
			mSMSTest.setClickable(false);
			mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
			mVoiceTest.setText(mTimer + "s后重试");
			break;
		}
		// The thread schedules only the first tick. Every later tick is reposted by mTimerHandler
		// itself, and mTimerTask is kept so the handler can interrupt and drop it at zero.
		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				mTimerHandler.sendEmptyMessageDelayed(mode, 1000);
			}
		});
		mTimerTask.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modifyPhone_smsTest:
			
			break;
			
		case R.id.modifyPhone_voiceTest:
			
			break;
		}
	}
	@Override
	public Activity getActivity() {
		return this;
	}
}
