/*
 * Verifies the phone number reserved with the bank and then submits the new bank card. The SMS and
 * voice buttons each request a code from /sms/addCard and start a shared 60-second countdown. A
 * background thread posts one tick per second to mTimerHandler, which runs on the main thread,
 * lowers mTimer and updates the buttons. At zero the handler re-enables both buttons and stops the
 * thread. The complete button sends the card details carried in the launching intent's extras,
 * plus the typed code, to /member/addCard.
 */
package com.mellabex.taok.activitys.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.ReserveInfo;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.BankCardProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 填写验证码
 * 
 */

@SuppressLint("NewApi")
public class VertifyTelActivity extends BaseActivity implements View.OnClickListener {
	// ////////////////////////////////////////////////////////widget
	TopBar mTopBar;
	TextView mTvTel;
	Button mVoiceTest;
	Button mSMSTest;
	EditText mVCode;
	Button mComplete;
	// ////////////////////////////////////////////////////////other
	private static final String TEL_SUFF = "您在银行预留的手机号为";
	/**
	 * Each tag is used twice: as the Message.what of countdown ticks, and, as a string ("1" or
	 * "2"), as the code type sent to /sms/addCard.
	 */
	private static final int TAG_TIMER_SMS = 1;
	private static final int TAG_TIMER_VOICE = 2;
	/**
	 * The running countdown thread, or null when none runs; it is cleared by the handler at zero
	 * and by onDestroy.
	 */
	private Thread mTimerTask;
	/**
	 * Seconds left in the countdown; the field is lowered only in handleMessage, on the main
	 * thread.
	 */
	private int mTimer = 60;
	private BankCardProtocol mBankCardProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertel);
		mBankCardProtocol = new BankCardProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.verTel_topBar);
		mTvTel = (TextView) findViewById(R.id.verTel_telNum);
		mVCode = (EditText) findViewById(R.id.verTel_testCode);
		mVoiceTest = (Button) findViewById(R.id.verTel_voiceTest);
		mSMSTest = (Button) findViewById(R.id.verTel_smsTest);
		mComplete = (Button) findViewById(R.id.verTel_complete);
	}

	@Override
	protected void bindData() {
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
		mComplete.setOnClickListener(this);
	}

	@Override
	protected void request() {
	}

	/**
	 * Both buttons are locked for either mode, but only the tapped button shows the remaining
	 * seconds; the other keeps its label until the count ends.
	 */
	void startTimerTask(final int mode) {
		mTimer = 60;
		mVoiceTest.setClickable(false);
		mSMSTest.setClickable(false);
		mVoiceTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		mSMSTest.setBackgroundResource(R.drawable.phonenum_test_unfocus);
		switch (mode) {
		case TAG_TIMER_SMS:
			mSMSTest.setText(mTimer + "s后重试");
			break;
		case TAG_TIMER_VOICE:
			mVoiceTest.setText(mTimer + "s后重试");
			break;
		default:
			break;
		}

		// Ticks once per second until the countdown reaches zero
		mTimerTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// The tick is sent before the sleep, so the first tick arrives at once: the button
				// shows "60s后重试" and is changed to 59 almost immediately, so about 59 seconds of
				// waiting remain.
				while (mTimer > 0) {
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

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		if (mTimerTask != null) {
			mTimerTask.interrupt();
			mTimerTask = null;
		}
		// Removing queued ticks keeps the handler from touching views after the activity is gone.
		mTimerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verTel_smsTest:
			// The countdown starts before the request is sent, so the buttons stay locked for 60
			// seconds even if the request fails.
			startTimerTask(TAG_TIMER_SMS);
			sendAddCardCheckCode(TAG_TIMER_SMS);
			break;
		case R.id.verTel_voiceTest:
			startTimerTask(TAG_TIMER_VOICE);
			sendAddCardCheckCode(TAG_TIMER_VOICE);
			break;
		case R.id.verTel_complete:
			addBankCard();
			break;
		}
	}

	/**
	 * This no-argument Handler is created as the activity is built on the main thread, so
	 * handleMessage runs on the UI thread, where views may be changed.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The guard keeps mTimer at zero, never negative, if a tick arrives after the count
			// has finished.
			if (mTimer > 0) {
				mTimer--;
			}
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
			default:
				break;
			}

			// Stopping the thread here ends the ticks as soon as the count reaches zero, instead
			// of after its next sleep.
			if (mTimer == 0 && mTimerTask != null) {
				mTimerTask.interrupt();
				mTimerTask = null;
			}
		};
	};

	/**
	 * The mobile number comes from BaseApplication, not from the intent. A successful response
	 * shows nothing; only failures raise a toast.
	 */
	private void sendAddCardCheckCode(int type) {
		mBankCardProtocol.requestData(getActivity(), "/sms/addCard",
				mBankCardProtocol.getSendAddCardCheckCodeParams(getActivity(), BaseApplication.getInstance().mMobile,
						String.valueOf(type)), new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if (!success) {
							showToastShort(getActivity(), mBankCardProtocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						// The error toast shows the raw response body when the server answered,
						// and otherwise the error's own text.
						showToastShort(getActivity(), error.networkResponse != null
								? new String(error.networkResponse.data) : error.toString());
					}
				});
	}

	/**
	 * The card number, type and bank name come from extras put there by the earlier screens,
	 * together with ReserveInfo and ReservePhone. If the extras or ReserveInfo are missing,
	 * nothing is sent and no message appears.
	 */
	private void addBankCard() {
		Bundle mBundel = getIntent().getExtras();
		if (mBundel != null) {
			ReserveInfo info = mBundel.getParcelable("ReserveInfo");
			if (info != null) {
				mBankCardProtocol.requestData(getActivity(), "/member/addCard",
						mBankCardProtocol.getAddCardParams(getActivity(), mBundel.getString("BankCardNumber"),
								mBundel.getString("BankCardType"), mBundel.getString("BankName"),
								info.getCredentialTypeId(), info.getCredentialIdNo(), info.getTrueName(),
								mBundel.getString("ReservePhone"), mVCode.getText().toString()),
						new ProtocolAbs.OnRespnseListener() {

							@Override
							public void onResponse(boolean success, String result) {
								if (success) {
									// On success the result goes to getAddCardID, and this screen
									// shows nothing more.
									mBankCardProtocol.getAddCardID(result);
								} else {
									showToastShort(getActivity(), mBankCardProtocol.getResaultMsg(result));
								}
							}

						}, new ProtocolAbs.OnErrorListener() {

							@Override
							public void onError(VolleyError error) {
								showToastShort(getActivity(), error.networkResponse != null
										? new String(error.networkResponse.data) : error.toString());
							}
						});
			}
		}

	}
}
