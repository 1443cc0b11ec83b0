/*
 * Runs the screen for sending a cash red packet, whose amount and message go to one of two server
 * endpoints depending on the "FROM" mode read in bindData. Pressing submit checks the amount and
 * message, then fetches the pay-password settings. Depending on the result, it either offers to
 * set a password or compares the returned balance with the amount. That comparison leads to an
 * insufficient-balance dialog or a password dialog, whose confirm calls reward or award. The two
 * flags isReuqesting and isPaying are shared across these callbacks and dialogs so that repeated
 * taps cannot start overlapping requests. Each exit path clears the flags again.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.my.SetPayPwdActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.OperationProtocol;
import com.mellabex.taok.protocols.my.RewardProtocol;
import com.mellabex.taok.protocols.my.SystemSettingsProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.TopBar;

import java.util.Map;

//发红包界面
public class PostCrashActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Greeting substituted as the message whenever the content field is left empty, in both reward
	 * and award.
	 */
	private static final String CONTENT_HINT = "恭喜发财，就是这么任性！";

	/**
	 * Request code for the set-pay-password screen; onActivityResult resumes the payment only when
	 * it matches together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SET_PAYPWD = 1;

	private Bundle bundle;

	private String mFriendId;

	private String mMessageId;

	TopBar mTopBar;

	EditText mPersonNum;

	EditText mTotalMoney;

	EditText mContent;

	TextView mRadio1;
	TextView mRadio2;

	TextView mRadio3;
	TextView mRadio4;

	private String mID;

	OperationProtocol mOperProtocol;

	RewardProtocol mRewProtocol;

	LinearLayout mRule1Layout;

	LinearLayout mRule2Layout;

	LinearLayout mRuleDesLayout;

	RelativeLayout mPersonNumLayout;

	Button mSubmit;

	/**
	 * Mode from the "FROM" extra: 1 and 3 send through OperationProtocol with mID, and 2 sends
	 * through RewardProtocol with the friend and message ids; it stays -1 until bindData runs.
	 */
	private int mFrom = -1;

	/**
	 * Set when submit starts the flow and cleared on validation failure, settings errors and
	 * dialog dismissal, so further submit taps are ignored while a round trip is pending.
	 */
	private boolean isReuqesting = false;

	/**
	 * Guards the password dialog's confirm button so only one payment request is sent per attempt;
	 * callbacks and dialog dismissal clear it.
	 */
	private boolean isPaying = false;

	/**
	 * Written by checkGroup: 1 or 2 records which option of the first pair is selected, 3 or 4 the
	 * second pair.
	 */
	int RadioGroup1 = 0;

	int RadioGroup2 = 0;

	/**
	 * Balance text from the last settings response, kept so onActivityResult can compare it with
	 * mPayValue after a password has been set.
	 */
	private String mFreeValue = null;

	/**
	 * Amount text captured on submit, only after it parsed as a double.
	 */
	private String mPayValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_crash);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.postCrash_topBar);
		mPersonNum = (EditText) findViewById(R.id.postCrash_num);
		mTotalMoney = (EditText) findViewById(R.id.postCrash_total);
		mContent = (EditText) findViewById(R.id.postCrash_messageInput);

		mRadio1 = (TextView) findViewById(R.id.postCrash_radio1);
		mRadio2 = (TextView) findViewById(R.id.postCrash_radio2);
		mRadio3 = (TextView) findViewById(R.id.postCrash_radio3);
		mRadio4 = (TextView) findViewById(R.id.postCrash_radio4);

		mPersonNumLayout = (RelativeLayout) findViewById(R.id.postCrash_num_layout);
		mRule1Layout = (LinearLayout) findViewById(R.id.postCrash_rule1_layout);
		mRule2Layout = (LinearLayout) findViewById(R.id.postCrash_rule2_layout);
		mRuleDesLayout = (LinearLayout) findViewById(R.id.postCrash_rule_des_layout);
		mSubmit = (Button) findViewById(R.id.postCrash_ok);
		mTotalMoney.requestFocus();

	}

	/**
	 * In modes 1, 2 and 3 the person-count and rule sections are hidden, leaving only the amount
	 * and message inputs. Any other mode keeps them, so this must run after bindData has set
	 * mFrom.
	 */
	void setLayout() {
		if (mFrom == 1 || mFrom == 2 || mFrom == 3) {
			mPersonNumLayout.setVisibility(View.GONE);
			mRule1Layout.setVisibility(View.GONE);
			mRule2Layout.setVisibility(View.GONE);
			mRuleDesLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				// Inputs are cleared before finishing.
				mPersonNum.setText("");
				mTotalMoney.setText("");
				mContent.setText("");
				finishA();
			}
		});

		mRadio1.setOnClickListener(this);
		mRadio2.setOnClickListener(this);
		mRadio3.setOnClickListener(this);
		mRadio4.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

	}

	@Override
	protected void bindData() {
		bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "FROM" is absent, so no branch below matches and the full
		// layout stays visible.
		mFrom = getIntent().getExtras().getInt("FROM");

		if (mFrom == 1 || mFrom == 3) {
			mID = bundle.getString("ID");
		} else if (mFrom == 2) {
			mFriendId = bundle.getString("FRIEND_ID");
			mMessageId = bundle.getString("MSG_ID");

		}

		setLayout();
	}

	@Override
	protected void request() {

	}

	/**
	 * Flags 0 and 1 toggle the first pair's backgrounds, and 2 and 3 the second pair's; any other
	 * value changes nothing.
	 */
	void checkGroup(int flag) {

		switch (flag) {
		case 0:

			mRadio1.setBackgroundResource(R.drawable.post_crash_rule_bg_checked);
			mRadio2.setBackgroundResource(R.drawable.post_crash_rule_bg);
			RadioGroup1 = 1;
			break;
		case 1:
			mRadio2.setBackgroundResource(R.drawable.post_crash_rule_bg_checked);
			mRadio1.setBackgroundResource(R.drawable.post_crash_rule_bg);
			RadioGroup1 = 2;
			break;
		case 2:
			mRadio3.setBackgroundResource(R.drawable.post_crash_rule_bg_checked);
			mRadio4.setBackgroundResource(R.drawable.post_crash_rule_bg);
			RadioGroup2 = 3;
			break;
		case 3:
			mRadio4.setBackgroundResource(R.drawable.post_crash_rule_bg_checked);
			mRadio3.setBackgroundResource(R.drawable.post_crash_rule_bg);
			RadioGroup2 = 4;
			break;
		}
	}

	/**
	 * Checks person count, then amount, then message length up to 100 in that order, toasting only
	 * the first failure found.
	 */
	boolean submitTest() {
		boolean result = false;
		if ((mPersonNum.getText().toString()).length() <= 0) {
			showToast2s(this, "可抢人数不可为空");
		} else {
			if ((mTotalMoney.getText().toString()).length() <= 0) {
				showToast2s(this, "总金额不可为空");
			} else {
				if (mContent.getText().length() > 100) {
					showToast2s(this, "文字长度不可超过100个字符");
				} else
					result = true;
			}
		}

		return result;

	}

	/**
	 * Check used by submit; it skips the person count, which modes 1 to 3 hide. For example, an
	 * empty amount toasts and returns false, and a 101-character message fails the length check.
	 */
	boolean submitTest1() {
		boolean result = false;
		if ((mTotalMoney.getText().toString()).length() <= 0) {
			showToast2s(this, "金额不可为空");
		} else {
			if (mContent.getText().length() > 100) {
				showToast2s(this, "文字长度不可超过100个字符");
			} else
				result = true;
		}

		return result;

	}

	InputPayPasswordDialog dialog;

	/**
	 * Mode 1 and 3 payment: sends mID, the raw amount text, the message and the password. On
	 * success it flags "my" data for refresh, closes the password dialog and navigates with
	 * CLEAR_TOP. Mode 1 returns to MainActivity with page index 2; mode 3 opens
	 * PersonalPageActivity with the same ID. A failed response only resets isPaying, so the
	 * still-open dialog accepts another try.
	 */
	private void reward(String password) {
		if (mOperProtocol == null) {
			mOperProtocol = new OperationProtocol();
		}
		String mStrContent = mContent.getText().toString();
		if (TextUtils.isEmpty(mStrContent)) {
			mStrContent = CONTENT_HINT;
		}
		mOperProtocol.requestData(
				this,
				mOperProtocol.getUrl(1),
				mOperProtocol.getRewardCrashParams(mID, mTotalMoney.getText()
						.toString(), mStrContent, password),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean isSuc, String result) {
						// The server's result message is shown whether or not the request
						// succeeded.
						showToast2s(PostCrashActivity.this,
								mOperProtocol.getResultMsg());
						if (isSuc) {
							mApplication.isMyNeedRefresh = true;
							if (dialog != null) {
								dialog.dismiss();
							}
							if (mFrom == 1) {
								isPaying = false;
								mApplication.currentPageIndex = 2;
								mApplication.isNeedRefresh = true;
								Intent in = new Intent(PostCrashActivity.this,
										MainActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								GoTo(in, 1);
							} else if (mFrom == 3) {
								isPaying = false;
								Intent in = new Intent(PostCrashActivity.this,
										PersonalPageActivity.class);
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bundle = new Bundle();
								bundle.putString("ID", mID);
								in.putExtras(bundle);
								GoTo(in, 1);
							}
						} else {
							isPaying = false;
						}

					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						Log.e("",
								"ErrorListener：  " + error.getMessage());
						// networkResponse is null when no response was received
						if (error.networkResponse != null) {
							showToast2s(PostCrashActivity.this,
									new String(error.networkResponse.data));
						}
						// Dismissing here triggers the dialog's dismiss listener, which also
						// clears isReuqesting so submit works again.
						if (dialog != null) {
							dialog.dismiss();
						}
						isPaying = false;
					}
				});
	}

	/**
	 * Mode 2 payment through RewardProtocol, sending the friend id, amount, message id, message
	 * and password. Success closes the dialog and returns to MyMessageActivity with RESULT set to
	 * true.
	 */
	private void award(String password) {
		if (mRewProtocol == null) {
			mRewProtocol = new RewardProtocol();
		}
		String mStrContent = mContent.getText().toString();
		if (TextUtils.isEmpty(mStrContent)) {
			mStrContent = CONTENT_HINT;
		}
		mRewProtocol
				.requestData(PostCrashActivity.this, mRewProtocol.getCashUrl(),
						mRewProtocol.getCashParams(mFriendId, mTotalMoney
								.getText().toString(), mMessageId,
								mStrContent, password),
						new ProtocolAbs.OnRespnseListener() {

							@Override
							public void onResponse(boolean isSuc, String result) {
								showToast2s(PostCrashActivity.this,
										mRewProtocol.getResultMsg());
								if (isSuc) {

									mApplication.isMyNeedRefresh = true;
									if (dialog != null) {
										dialog.dismiss();
									}
									Intent in = new Intent(
											PostCrashActivity.this,
											MyMessageActivity.class);
									in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									in.putExtra("RESULT", true);
									GoTo(in, 1);

								} else {
									isPaying = false;
								}
							}
						}, new ProtocolAbs.OnErrorListener() {

							@Override
							public void onError(VolleyError error) {
								Log.e("",
										"ErrorListener：  "
												+ error.getMessage());
								// networkResponse is null when no response was received
								if (error.networkResponse != null) {
									showToast2s(PostCrashActivity.this,
											new String(error.networkResponse.data));
								}
								if (dialog != null) {
									dialog.dismiss();
								}
								isPaying = false;
							}
						});

	}

	/**
	 * Reads FLAG and VALUE from the settings response. With FLAG 0, it offers to set a pay
	 * password. With FLAG 1, it compares VALUE with the amount: VALUE "50.00" and amount "20"
	 * gives 50 >= 20 and opens the password dialog, while amount "80" shows the
	 * insufficient-balance dialog. On those two paths, isReuqesting stays set until the dialog's
	 * dismiss listener clears it.
	 */
	private void systemSetting() {
		final SystemSettingsProtocol pro = new SystemSettingsProtocol();
		pro.requestData(this, pro.getUrl(), pro.getParams(),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean isSuc, String result) {
						if (isSuc) {
							Map<String, Object> resp = pro
									.getPayPasswordSet(result);
							if (resp != null) {

								int mFlag = (Integer) resp
										.get("FLAG");
								String mValue = (String) resp
										.get("VALUE");
								// Stored before branching so the path after setting a password can
								// reuse the balance without a new request.
								mFreeValue = mValue;
								if (mFlag == 0) {// 没有设置支付密码
									SetPayPassword();
									// Cleared at once because the set-password dialog has no
									// dismiss listener to release it later.
									isReuqesting = false;

								} else if (mFlag == 1) {// 设置支付密码
									if (!TextUtils.isEmpty(mValue)
											&& !TextUtils.isEmpty(mPayValue)) {
										if (Double.parseDouble(mValue) >= Double
												.parseDouble(mPayValue)) {
											inputPassword();
										} else {// 拥额不足
											moneyNotEnough();
										}
									} else {
										// A missing balance or amount ends the flow without any
										// message.
										isReuqesting = false;
									}

								}
							} else {
								isReuqesting = false;
							}
						} else {
							showToast2s(PostCrashActivity.this,
									pro.getResaultMsg(result));
							isReuqesting = false;
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						// networkResponse is null when no response was received
						if (error.networkResponse != null) {
							showToast2s(PostCrashActivity.this,
									new String(error.networkResponse.data));
						}
						isReuqesting = false;
					}
				});
	}

	/**
	 * The confirm action opens SetPayPwdActivity for a result; the payment resumes in
	 * onActivityResult.
	 */
	private void SetPayPassword() {
		SimpleDialog dialog = new SimpleDialog(this, "您尚未设置支付密码，现在设置？", null,
				"取消", "去设置", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startForResult(PostCrashActivity.this,
								SetPayPwdActivity.class, REQUEST_CODE_SET_PAYPWD);

					}
				}, 0);
		dialog.show();
	}

	/**
	 * Informational dialog only; its dismissal is what re-enables submit.
	 */
	private void moneyNotEnough() {
		SimpleDialog dialog = new SimpleDialog(this,
				"您的余额不足，赶快分享优惠赚取吧！", null, null, "确定", null, null, 1);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isReuqesting = false;
			}
		});
	}

	/**
	 * The confirm listener reads the typed password from the clicked view's tag. An empty or badly
	 * formatted password toasts and resets isPaying so the user can retype. A valid one goes to
	 * reward or award by mode. Dismissing the dialog clears both flags, so the whole flow can
	 * restart.
	 */
	private void inputPassword() {
		dialog = new InputPayPasswordDialog(this, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPaying) {
					isPaying = true;
					String mPassword = (String) v.getTag();
					if (TestUtils.isEmpty(mPassword)) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.pay_password_cannot_be_empty),
								2000).show();
						isPaying = false;
					} else if (!TestUtils.isPasswordFormat(mPassword)) {// 密码格式不对
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.pay_password_limit_toast),
								2000).show();
						isPaying = false;
					} else {
						if (mFrom == 1 || mFrom == 3) {
							reward(mPassword);
						} else if (mFrom == 2) {
							award(mPassword);
						}

					}
				}

			}
		}, false);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isPaying = false;
				isReuqesting = false;

			}
		});
	}

	@Override
	public Activity getActivity() {
		// Serves as the Toast context inside the password dialog's listener.
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postCrash_radio1:
			checkGroup(0);
			break;
		case R.id.postCrash_radio2:
			checkGroup(1);
			break;
		case R.id.postCrash_radio3:
			checkGroup(2);
			break;
		case R.id.postCrash_radio4:
			checkGroup(3);
			break;

		// Ignored while a request is pending. After submitTest1 passes, the amount must parse as a
		// number: "12.5" continues to systemSetting, but "12a" toasts a format error, clears the
		// flag and leaves the switch.
		case R.id.postCrash_ok:
			if (!isReuqesting) {
				Log.e("", "--------有效点击，开始撒钱--------");
				isReuqesting = true;
				if (submitTest1()) {
					mPayValue = mTotalMoney.getText().toString();
					try {
						Double.parseDouble(mPayValue);
					} catch (NumberFormatException e) {
						showToast2s(this, "金额格式不正确");
						isReuqesting = false;
						break;
					}

					systemSetting();
				} else {
					isReuqesting = false;
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * After a password is set successfully, repeats the balance-versus-amount comparison from
	 * systemSetting using the stored mFreeValue and mPayValue. A cancelled result, another request
	 * code or empty values do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SET_PAYPWD && resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(mFreeValue) && !TextUtils.isEmpty(mPayValue)) {
				if (Double.parseDouble(mFreeValue) >= Double
						.parseDouble(mPayValue)) {
					inputPassword();
				} else {// 拥额不足
					moneyNotEnough();
				}
			}
		}
	}

}
