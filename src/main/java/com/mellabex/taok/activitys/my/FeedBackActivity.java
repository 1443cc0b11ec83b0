/*
 * Collects a phone number and feedback text, checks them, and posts them to /system/addSuggest,
 * closing the screen after a successful submission. The top bar's right button runs submitTest and
 * only then submitSuggest, while a text watcher keeps a length counter next to the content field.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.SystemProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	private TopBar mTopBar;
	private EditText mMobile;
	private EditText mContent;
	private TextView mTextCount;
	private SystemProtocol mSystemProtocol;
	/**
	 * True while a submission is in flight; both callbacks clear it, so repeated taps send only
	 * one request.
	 */
	private boolean mOperatingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mSystemProtocol = new SystemProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.feedback_topBar);
		mMobile = (EditText) findViewById(R.id.feedback_edit_tel);
		mContent = (EditText) findViewById(R.id.feedback_edit_content);
		mTextCount = (TextView) findViewById(R.id.feedback_content_length);
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void request() {
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View mView) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View mView) {
				if (submitTest()) {
					submitSuggest();
				}
			}
		});
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter reads the current length over 200, e.g. 57/200; the 200 is only
				// displayed here, and nothing in this code limits the length.
				mTextCount.setText(new StringBuilder().append(
						mContent.getText().length()).append("/")
						.append("200")
						.toString());
			}
		});
	}

	private void submitSuggest() {
		if (!mOperatingFlag) {
			mOperatingFlag = true;
			mSystemProtocol.requestData(getActivity(),
					"/system/addSuggest",
					mSystemProtocol.getSystemSuggestParams(getActivity(),
							mContent.getText().toString(), mMobile.getText()
									.toString()), new ProtocolAbs.OnRespnseListener() {
						@Override
						public void onResponse(boolean flag, String data) {
							mOperatingFlag = false;
							if (flag) {
								showToastShort(getActivity(), "提交成功，感谢反馈");
								// The screen closes only on success; on failure the server's
								// message is shown and the user can submit again.
								finishA();
							} else {
								showToastShort(getActivity(),
										mSystemProtocol.getResaultMsg(data));
							}
						}
					}, new ProtocolAbs.OnErrorListener() {
						@Override
						public void onError(VolleyError mError) {
							mOperatingFlag = false;
							// 无网络或超时时没有响应体
							if (mError.networkResponse != null) {
								// Shows the raw error body decoded with the platform default
								// charset.
								showToastShort(getActivity(),
										new String(mError.networkResponse.data));
							}
						}
					});
		}
	}

	/**
	 * Checks, in order, an empty mobile, the mobile format via TestUtils.isMobileNumber, and then
	 * empty content. The first failure shows a two-second toast and returns false, so only one
	 * problem is reported per tap.
	 */
	private boolean submitTest() {
		if (TextUtils.isEmpty(mMobile.getText())) {
			showToast(this, "手机号码不可为空", 2000);
			return false;
		} else if (!TestUtils.isMobileNumber(mMobile.getText().toString())) {
			showToast(this, "请输入正确的手机号码", 2000);
			return false;
		}
		if (TextUtils.isEmpty(mContent.getText())) {
			showToast(this, "意见不可为空", 2000);
			return false;
		}
		return true;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
