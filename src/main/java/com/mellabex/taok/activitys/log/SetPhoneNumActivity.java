/*
 * Phone-number screen whose SMS and voice code buttons start a shared 60-second cooldown.
 * startTimerTask disables both buttons and starts a worker thread that sends one message per
 * second to mTimerHandler. The handler runs on the UI thread, where the activity created it; it
 * decrements mTimer, relabels the pressed button and, at zero, restores both buttons and
 * interrupts the worker. onDestroy stops the worker and drops queued messages so no view is
 * touched after teardown.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

public class SetPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	TopBar mTopBar;

	EditText mTelNum;

	EditText mVCode;

	Button mVoiceTest;

	Button mSMSTest;

	Button mBtnNext;

	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;
	/**
	 * Shared by the worker, which only reads it as its loop condition, and the handler, which
	 * alone decrements it.
	 */
	private int mTimer = 60;

	/**
	 * The first message arrives immediately, so 60 becomes 59 and shows "59s后重试"; the 60th message
	 * brings it to 0 and restores the labels.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 修改Timer变量
			if (mTimer > 0) {
				// The guard keeps the count from going negative if extra messages arrive after it
				// reaches zero.
				mTimer--;
			}

			// 重新获得验证码
			if (mTimer == 0) {
				mSMSTest.setClickable(true);
				mVoiceTest.setClickable(true);
				mVoiceTest.setBackgroundResource(R.drawable.selector_phonenum_test);
				mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);
			}

			switch (msg.what) {
			case TAG_TIMER_SMS:
				if (mTimer == 0) {
					mSMSTest.setText("短信验证码");
				} else if (mTimer > 0) {
					mSMSTest.setText(mTimer + "s后重试");
				}
				break;
			case TAG_TIMER_VOICE:
				if (mTimer == 0) {
					mVoiceTest.setText("语音验证码");
				} else if (mTimer > 0) {
					mVoiceTest.setText(mTimer + "s后重试");
				}
				break;
			}
			// 中断线程
			if (mTimer == 0 && mTimerTask != null) {
				mTimerTask.interrupt();
				mTimerTask = null;
			}

		}
	};
	private Thread mTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phonenum);
		init();
	}

	@Override
	protected void onDestroy() {
		if (mTimerTask != null) {
			mTimerTask.interrupt();
			mTimerTask = null;
		}
		// A null token removes every pending message, including ticks already queued by the
		// worker.
		mTimerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.setPhoneNum_topBar);
		mTelNum = (EditText) findViewById(R.id.setPhoneNum_phoneNum);
		mVCode = (EditText) findViewById(R.id.setPhoneNum_testCode);
		mVoiceTest = (Button) findViewById(R.id.setPhoneNum_voiceTest);
		mSMSTest = (Button) findViewById(R.id.setPhoneNum_smsTest);
		mBtnNext = (Button) findViewById(R.id.setPhoneNum_next);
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

	void startTimerTask(final int mode) {
		mTimer = 60;
		// Both buttons are disabled whichever mode started, so no second worker can start while
		// one counts down.
		mVoiceTest.setClickable(false);
		mSMSTest.setClickable(false);
		mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		// 修改用户界面
		switch (mode) {
		case TAG_TIMER_SMS:
			mSMSTest.setText(mTimer + "s后重试");
			break;
		case TAG_TIMER_VOICE:
			mVoiceTest.setText(mTimer + "s后重试");
			break;
		}

		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop re-reads mTimer before every send; one more message at zero only
				// repeats the button reset.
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
		// 启动
		mTimerTask.start();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setPhoneNum_smsTest:
			// Mode values 1 and 2 match TAG_TIMER_SMS and TAG_TIMER_VOICE, which pick the button
			// the handler relabels.
			startTimerTask(1);
			break;
		case R.id.setPhoneNum_voiceTest:
			startTimerTask(2);
			break;
		default:
			break;
		}
	}
}
