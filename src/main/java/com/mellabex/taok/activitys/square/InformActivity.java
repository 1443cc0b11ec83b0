/*
 * Lets the user pick a report reason from a radio group and submits it through SquareProtocol,
 * together with the item id taken from the launching intent's "ID" extra. A flag ignores repeat
 * taps while a request is pending, and both the response callback and the error callback clear it.
 * On success, a background thread waits two seconds and then messages UIHandler, which closes the
 * screen. Failures show a toast with the server's message or the error text.
 */
package com.mellabex.taok.activitys.square;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.square.SquareProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 举报界面
 * 
 */
public class InformActivity extends BaseActivity {

	private TopBar mTopBar;
	private RadioGroup mRadioGroup;
	private Button mInformBtn;
	private SquareProtocol mSquareProtocol;
	/**
	 * True from the moment a report is sent until its response or error arrives. Taps in between
	 * send nothing.
	 */
	private boolean mOperatingFlag = false;
	/**
	 * Holds the checked radio button's position in the group. -1 means none is checked.
	 */
	private int mCheckIndex = -1;

	/**
	 * The activity is constructed on the main thread, so this Handler is bound to it. finishA
	 * therefore runs there even though the message comes from a worker thread. Any message closes
	 * the screen.
	 */
	private Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			finishA();
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_inform);
		mSquareProtocol = new SquareProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.inform_topBar);
		mRadioGroup = (RadioGroup) findViewById(R.id.inform_radio_group);
		mInformBtn = (Button) findViewById(R.id.inform_button);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mInformBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOfChild returns -1 when nothing is checked, which the check
				// below relies on.
				mCheckIndex = mRadioGroup.indexOfChild(mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId()));
				if (mCheckIndex < 0) {
					showToast2s(getActivity(), "请选择举报原因");
					return;
				}
				if (!mOperatingFlag) {
					mOperatingFlag = true;

					String mBenefitId = getIntent().getStringExtra("ID");
					// The reason is sent as the button's position in string form. A missing "ID" extra
					// passes null as the id.
					mSquareProtocol.requestData(getActivity(),
							"/accusation/addActionAccusation", mSquareProtocol
									.getAddSquareAccuseParams(getActivity(), mBenefitId, String.valueOf(mCheckIndex)),
							new ProtocolAbs.OnRespnseListener() {

								@Override
								public void onResponse(boolean success, String result) {
									mOperatingFlag = false;
									if (success) {
										showToast2s(getActivity(), "提交成功！感谢您的反馈");
										// The thread only sleeps and then hands off to UIHandler,
										// so the success toast stays visible for its two seconds
										// before the screen closes.
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													Thread.sleep(2000);
													UIHandler.sendEmptyMessage(0);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}).start();
									} else {
										// On a failed response, the toast shows whatever text
										// SquareProtocol derives from the raw result string.
										showToast2s(getActivity(), mSquareProtocol.getResaultMsg((result)));
									}
								}
							}, new ProtocolAbs.OnErrorListener() {

								@Override
								public void onError(VolleyError error) {
									// Clearing the flag here lets the user tap again after a
									// network failure.
									mOperatingFlag = false;
									// no network response on timeouts or lost connections
									if (error.networkResponse != null && error.networkResponse.data != null) {
										showToast2s(getActivity(), new String(error.networkResponse.data));
									} else {
										// String.valueOf turns a null message into the text "null"
										// instead of passing null to the toast.
										showToast2s(getActivity(), String.valueOf(error.getMessage()));
									}
								}
							});
				}
			}
		});
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
