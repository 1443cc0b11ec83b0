/*
 * Shows a payment-details screen. It binds the total, free and other-amount labels, the free check
 * image, the mLayoutWeixin and mLayoutZfbao rows and the submit button. Clicks on the check image,
 * both rows and the button go to this activity's single onClick, and the top bar's back arrow
 * closes the screen.
 */
package com.mellabex.taok.activitys.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

public class PayDetailsActivity extends BaseActivity implements View.OnClickListener {

	TopBar mTopBar;
	ImageView mIvFreeCheck, mIvWeixin, mIvZfbao;
	RelativeLayout mLayoutWeixin, mLayoutZfbao;
	Button mBtnSubmit;
	TextView mTvTotal, mTvFree, mTvElse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_details);

		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.pay_details_topBar);

		mTvTotal = (TextView) findViewById(R.id.pay_details_needpay);
		mTvFree = (TextView) findViewById(R.id.pay_details_free);
		mTvElse = (TextView) findViewById(R.id.pay_details_alsePay);

		mIvFreeCheck = (ImageView) findViewById(R.id.pay_details_freechecked);
		mIvWeixin = (ImageView) findViewById(R.id.pay_details_weixin_Radio);
		mIvZfbao = (ImageView) findViewById(R.id.pay_details_zhifubao_Radio);

		mLayoutWeixin = (RelativeLayout) findViewById(R.id.pay_details_weixin);
		mLayoutZfbao = (RelativeLayout) findViewById(R.id.pay_details_zhifubao);

		mBtnSubmit = (Button) findViewById(R.id.pay_details_submit);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		// These four views share this activity as their listener, so onClick has to tell them
		// apart by view id.
		mIvFreeCheck.setOnClickListener(this);
		mLayoutWeixin.setOnClickListener(this);
		mLayoutZfbao.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void request() {
	}

	@Override
	protected void bindData() {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any id without a matching case falls through to default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

}
