/*
 * Takes the bank card number and moves on to ReservationActivity, where the reserved phone number
 * is entered. It forwards the extras it received, with the card number, a fixed card type and a
 * fixed bank name added. VertifyTelActivity later reads these BankCardNumber, BankCardType and
 * BankName keys.
 */
package com.mellabex.taok.activitys.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 添加银行卡，跳转到下一步填写预留手机号页面
 * 
 */
public class addBankCardActivity extends BaseActivity {

	// ////////////////////////////////////////////////////////widget
	TopBar mTopBar;
	EditText mBankCardID;
	Button mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.addBankCard_topBar);
		mBankCardID = (EditText) findViewById(R.id.addBankCard_bankcardID);
		mNext = (Button) findViewById(R.id.addBankCard_complete);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), ReservationActivity.class);
				// The card details are added only when this screen was started with extras;
				// otherwise ReservationActivity opens without the card number.
				Bundle mBundel = getIntent().getExtras();
				if (mBundel != null) {
					mBundel.putString("BankCardNumber", mBankCardID.getText().toString());
					mBundel.putString("BankCardType", "储蓄卡");
					mBundel.putString("BankName", "工商银行");
					mIntent.putExtras(mBundel);
				}
				// Request code 1 is passed to GoTo along with the intent.
				GoTo(mIntent, 1);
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
