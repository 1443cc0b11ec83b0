/*
 * Runs the screen for binding a new phone number, with phone and code fields and two buttons that
 * request a code by SMS or by voice. startTimerTask resets the shared mTimer to 60, disables and
 * dims the other button, and starts a thread that posts one message per second tagged with the
 * mode. mTimerHandler receives each message, lowers mTimer and rewrites the label of the button
 * that mode names. At zero it makes both buttons clickable again, restores the dimmed background
 * and interrupts the thread. phoneTest and codeTest check the input fields and explain any failure
 * in a toast.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * @类名: BindPhoneActivity
 * @功能描述: 绑定手机界面
 */

public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Each mode value is sent as the message's what field, so the handler knows which button's
	 * label to count down.
	 */
	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;

	private TopBar mTopBar;
	private EditText mInputPhone;
	private EditText mInputCode;
	private Button mSMSTest;
	private Button mVoiceTest;

	/**
	 * Seconds left in the countdown; startTimerTask sets it to 60 and only the handler lowers it.
	 */
	private int mTimer = 60;

	/**
	 * The ticker thread; the handler interrupts it and sets it to null at zero, so a non-null
	 * value means a countdown is running.
	 */
	private Thread mTimerTask;

	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The count drops before the label is drawn, so the first tick shows 59 and the
			// sixtieth shows the reset text; the guard keeps a late tick at 0 from going negative.
			if (mTimer > 0) {
				mTimer--;
			}
			switch (msg.what) {
			case TAG_TIMER_SMS:
				// The other button was dimmed and disabled when the SMS countdown started, so the
				// end of the count puts back its background and clickability.
				if (mTimer == 0) {
					mSMSTest.setText("短信验证码");
					mSMSTest.setClickable(true);
					mVoiceTest.setClickable(true);
					mVoiceTest
							.setBackgroundResource(R.drawable.selector_phonenum_test);
				} else if (mTimer > 0) {
					mSMSTest.setText(mTimer + "s后重试");
				}
				break;
			case TAG_TIMER_VOICE:
				if (mTimer == 0) {
					mVoiceTest.setText("语音验证码");
					mSMSTest.setClickable(true);
					mVoiceTest.setClickable(true);
					mSMSTest.setBackgroundResource(R.drawable.selector_phonenum_test);
				} else if (mTimer > 0) {
					mVoiceTest.setText(mTimer + "s后重试");
				}
				break;
			default:
				break;
			}
			// A message already queued when the thread is interrupted arrives with mTimer at 0 and
			// just runs the reset branch again.
			if (mTimer == 0 && mTimerTask != null) {
				mTimerTask.interrupt();
				mTimerTask = null;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.bindPhone_topBar);
		mInputPhone = (EditText) findViewById(R.id.bindPhone_phoneNumNew);
		mInputCode = (EditText) findViewById(R.id.bindPhone_testCode);
		mSMSTest = (Button) findViewById(R.id.bindPhone_smsTest);
		mVoiceTest = (Button) findViewById(R.id.bindPhone_voiceTest);
	}

	@Override
	protected void setEventListeners() {
		mSMSTest.setOnClickListener(this);
		mVoiceTest.setOnClickListener(this);
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View view) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {

			@Override
			public void onRightClick(View view) {

			}
		});
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void request() {
	}

	// 手机号码检测
	boolean phoneTest() {
		boolean flag = false;
		// The empty check runs first so the format check only sees real input; a number that fails
		// TestUtils.isMobileNumber also clears the field.
		if (TextUtils.isEmpty(mInputPhone.getText())) {
			showToast(this, "新手机号码不能为空", 2000);
		} else {
			if (TestUtils.isMobileNumber(mInputPhone.getText().toString())) {
				flag = true;
			} else {
				showToast(this, "请输入正确的手机号码", 2000);
				mInputPhone.setText("");
			}
		}
		return flag;
	}

	// 验证码检测
	boolean codeTest() {
		boolean flag = false;
		if (TextUtils.isEmpty(mInputCode.getText())) {
			showToast(this, "验证码不能为空", 2000);
		} else {
			flag = true;
		}
		return flag;
	}

	void startTimerTask(final int mode) {
		// The count is reset before the label is built, so the button reads "60s后重试" right away.
		mTimer = 60;
		switch (mode) {
		case TAG_TIMER_SMS:
			mVoiceTest.setClickable(false);
			mVoiceTest
					.setBackgroundResource(R.drawable.phonenum_test_unfocus);
			mSMSTest.setText(mTimer + "s后重试");
			break;
		case TAG_TIMER_VOICE:
			mSMSTest.setClickable(false);
			mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
			mVoiceTest.setText(mTimer + "s后重试");
			break;
		default:
			break;
		}
		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts a message every second until interrupted; the handler, not this thread,
				// lowers the count.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					// The mode is passed through as the message code, so the thread itself never
					// touches views.
					mTimerHandler.sendEmptyMessage(mode);
				}
			}
		});
		mTimerTask.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public Activity getActivity() {
		return BindPhoneActivity.this;
	}

}
