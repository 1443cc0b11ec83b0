/*
 * Runs the login screen: the login button is enabled only while both the user and password fields
 * hold text. A tap checks both values with TestUtils and, if no request is already in flight,
 * posts them through LoginProtocol. On success it stores the parsed Host and login flags in
 * BaseApplication, saves the username and a hashed password to shared preferences, and routes
 * onward according to the "LoginFrom" intent extra. It then fetches the pay-password status. The
 * isLogining flag blocks duplicate submissions and is cleared on response or error.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.ForHelpActivity;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.MessageDetailActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.Host;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.LoginProtocol;
import com.mellabex.taok.protocols.my.SystemSettingsProtocol;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.zxing.android.CaptureActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TopBar mTopBar;
	private EditText mEditUser, mEditPassword;
	private ToggleButton mTogglePassword;

	private Button mLogin;
	private TextView mFindPwd;

	private LoginProtocol mLoginProtocol;
	private OnLoginResultListener mLoginListener;

	private SystemSettingsProtocol mSystemSettingsProtocol;

	/**
	 * True from the moment a request is sent until OnLoginResultListener receives its response or
	 * error; login() ignores taps while it is set.
	 */
	private boolean isLogining = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mSystemSettingsProtocol = new SystemSettingsProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.login_topBar);

		mEditUser = (EditText) findViewById(R.id.login_edit_username);
		mEditPassword = (EditText) findViewById(R.id.login_edit_password);
		mTogglePassword = (ToggleButton) findViewById(R.id.login_toggle_password);

		mLogin = (Button) findViewById(R.id.login_button);
		mFindPwd = (TextView) findViewById(R.id.login_findPassword);

		// Both fields start empty, so the button starts in its disabled look; the text watchers
		// switch it on once both fields have content.
		mLogin.setBackgroundResource(R.drawable.login_bg_pressed);
		mLogin.setEnabled(false);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {

			@Override
			public void onRightClick(View v) {
				startActivity(LoginActivity.this, RegisterActivity.class, 1);
			}
		});

		mTogglePassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						changePasswordShown(isChecked);
					}
				});

		// This watcher and the password watcher below apply the same rule to both fields, so
		// editing either one re-evaluates the button. Clearing a field with setText("") also fires
		// it and disables the button again.
		mEditUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(mEditUser.getText())
						&& !TextUtils.isEmpty(mEditPassword.getText())) {
					mLogin.setBackgroundResource(R.drawable.selector_submit_button_bg);
					mLogin.setEnabled(true);
				} else {
					mLogin.setBackgroundResource(R.drawable.login_bg_pressed);
					mLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEditPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(mEditUser.getText())
						&& !TextUtils.isEmpty(mEditPassword.getText())) {
					mLogin.setBackgroundResource(R.drawable.selector_submit_button_bg);
					mLogin.setEnabled(true);
				} else {
					mLogin.setBackgroundResource(R.drawable.login_bg_pressed);
					mLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLogin.setOnClickListener(this);
		mFindPwd.setOnClickListener(this);
	}

	/**
	 * 通过改变ToggleButton的值来改变明文显示和密文显示
	 * 
	 * @param isPasswordVisible
	 */
	void changePasswordShown(boolean isPasswordVisible) {
		// Only the display changes; the text in the field is kept as it is.
		if (isPasswordVisible) {
			mEditPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mEditPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	@Override
	protected void bindData() {
		// The saved username is prefilled only when the "Login_or_Not" preference is true and the
		// stored name is non-empty. The password field stays empty, so the button remains
		// disabled.
		if (SharePreferenceManager.getSpreferenceData_Boolean(this,
				"Login_or_Not")) {

			String lastUserName = SharePreferenceManager
					.getSpreferenceData_String(this,
							"last_login_username");
			if (!TextUtils.isEmpty(lastUserName)) {
				mEditUser.setText(lastUserName);
			}
		}
	}

	@Override
	protected void request() {
	}

	/**
	 * 验证输入是否合法
	 * 
	 * @return 是：允许进行登录验证；否：不允许登录
	 */
	boolean isEditAllowed() {
		// The username is checked first, and only the first failing field is reported. Clearing
		// that field triggers its text watcher, which disables the login button until the user
		// types again.
		boolean isAllowed = false;
		if (!TestUtils.isHostCorrect(mEditUser.getText().toString())) {
			showToast2s(this, "请输入正确的手机号或昵称");
			mEditUser.setText("");
		} else if (!TestUtils.isPasswordFormat(mEditPassword.getText()
				.toString())) {
			showToast2s(this, "请输入正确的密码");
			mEditPassword.setText("");
		} else {
			isAllowed = true;
		}
		return isAllowed;
	}

	/**
	 * 输入验证通过且未在登录中时请求登录
	 */
	void login() {
		// Validation runs before the in-flight check, so a tap made during a pending request can
		// still show a toast and clear an invalid field.
		if (isEditAllowed() && !isLogining) {
			isLogining = true;
			requestLogin();
		}
	}

	/**
	 * 向服务器请求登录
	 */
	void requestLogin() {
		// The protocol and listener are created on first use and reused afterwards. The same
		// listener object is passed as both the response and the error callback, so isLogining is
		// cleared on either path.
		if (mLoginProtocol == null) {
			mLoginProtocol = new LoginProtocol();
		}
		if (mLoginListener == null) {
			mLoginListener = new OnLoginResultListener();
		}
		mLoginProtocol.requestData(this, mLoginProtocol.getLoginUrl(),
				mLoginProtocol.getLoginParams(this, mEditUser.getText()
						.toString(), mEditPassword.getText().toString()),
				mLoginListener, mLoginListener);
	}

	/**
	 * 根据从哪个Activity或Fragment传来的Flag来执行不同的跳转动作
	 */
	void setLoginResult() {
		// If the extra matches none of the branches below, the only effect is the result set here,
		// and the login screen stays open.
		String mLogFrom = getIntent().getStringExtra("LoginFrom");
		// MainActivity started this for result: it reads LoginFrom back (changLoginPage)
		setResult(RESULT_OK, getIntent());

		if (mLogFrom.equals("Fragment_JUNTO")) {
			// The page index is written to the application object before the screen closes, so the
			// caller can read it when it resumes.
			mApplication.currentPageIndex = 2;
			finishA();
		} else if (mLogFrom.equals("Fragment_MY")) {
			// 从我的页面跳转
			mApplication.currentPageIndex = 3;
			finishA();
		} else if (mLogFrom.equals("Activity_FindPassword")) {
			// 从找回密码界面跳转: the MainActivity below is recreated on the money tab
			mApplication.currentPageIndex = 0;
			GoTo(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
			finishA();
		} else if (mLogFrom.equals("Activity_Welfare")) {
			// 从福利界面跳转
			Bundle bundle = new Bundle();
			// "FROM" is 0 here; HairWalfareActivity receives it in its bundle.
			bundle.putInt("FROM", 0);
			startActivityF(LoginActivity.this, HairWalfareActivity.class,
					bundle);
		} else if (mLogFrom.equals("Activity_Capture")) {
			// 从二维码界面跳转
			startActivityF(LoginActivity.this, CaptureActivity.class);
		} else if (mLogFrom.equals("Activity_Help")) {
			// 从求助界面跳转
			startActivityF(LoginActivity.this, ForHelpActivity.class);
		} else if (mLogFrom.equals("Activity_Finish")) {
			finishA();
		} else if (mLogFrom.equals("FromJpushMessage")) {
			startActivityF(LoginActivity.this, MyMessageActivity.class);
		} else if (mLogFrom.equals("FromJpushMessageDetail")) {
			// The message id received with this intent is forwarded unchanged to the detail
			// screen.
			String mJpushID = getIntent().getStringExtra("MSG_ID");
			Intent intent = new Intent(LoginActivity.this,
					MessageDetailActivity.class);
			intent.putExtra("MSG_ID", mJpushID);
			GoTo(intent, 1);
			finishA();
		} else if (mLogFrom.equals("FromJpushCashDetail")) {
			// 跳转至提现详情
			startActivityF(LoginActivity.this, CashDetailsActivity.class);
		}
	}

	private void getPayPasswordStatus() {

		// Called only after a successful login. The result goes to BaseApplication and is also
		// saved under "Is_Pay_Password_Setted". A failure shows a toast and does not change the
		// login state.
		mSystemSettingsProtocol.requestData(getActivity(),
				mSystemSettingsProtocol.getUrl(),
				mSystemSettingsProtocol.getParams(),
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							// Index 0 is passed to getPayPasswordSet together with the raw
							// response text.
							BaseApplication.getInstance().isPayPasswordSetted = mSystemSettingsProtocol
									.getPayPasswordSet(result, 0);

							SharePreferenceManager
									.putSpreferenceData_Boolean(
											getActivity(),
											"Is_Pay_Password_Setted",
											BaseApplication.getInstance().isPayPasswordSetted);
						} else {
							showToastShort(getActivity(),
									mSystemSettingsProtocol
											.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						// 无响应（如超时、断网）时networkResponse为null
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							showToastShort(getActivity(),
									new String(error.networkResponse.data));
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			login();
			break;
		case R.id.login_findPassword:
			// Uses request code 1, the same code the top bar uses when it opens registration.
			startActivity(this, FindPasswordActivity.class, 1);
			break;
		}
	}

	/**
	 * Handles both the outcome and the transport error of a single login request.
	 */
	class OnLoginResultListener implements ProtocolAbs.OnRespnseListener, ProtocolAbs.OnErrorListener {

		@Override
		public void onError(VolleyError error) {
			Log.e("", "ErrorListener：  " + error.getMessage());
			// 无响应（如超时、断网）时networkResponse为null
			if (error.networkResponse != null
					&& error.networkResponse.data != null) {
				showToast2s(LoginActivity.this,
						new String(error.networkResponse.data));
			}
			isLogining = false;
		}

		@Override
		public void onResponse(boolean success, String result) {
			if (success) {
				// Parsing happens before any state is set, so the Host that is stored comes from
				// this response.
				Host host = mLoginProtocol.parseLogin(LoginActivity.this,
						result);

				BaseApplication.getInstance();
				// hasLogined is static and is set directly. The Host and the refresh flag live on
				// the singleton instance.
				BaseApplication.hasLogined = true;
				BaseApplication.getInstance().mLoginHost = host;

				BaseApplication.getInstance().isMyNeedRefresh = true;

				// The username typed in the field is stored under "last_login_username", which
				// bindData reads on the next visit.
				SharePreferenceManager.putSpreferenceData_String(
						LoginActivity.this,
						"last_login_username", mEditUser
								.getText().toString());
				// The password is saved only as the output of EncriptUtils.hashPassword, never as
				// the typed text.
				SharePreferenceManager.putSpreferenceData_String(
						LoginActivity.this,
						"last_login_password", EncriptUtils.hashPassword(mEditPassword
								.getText().toString()));
				// Navigation starts before the pay-password request is sent, so that request's
				// response may arrive after the screen has moved on.
				setLoginResult();

				getPayPasswordStatus();

			} else {
				showToast2s(LoginActivity.this,
						mLoginProtocol.getResultMsg());
			}
			// This is cleared whether or not login succeeded, so the user can try again after a
			// server-side failure.
			isLogining = false;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
