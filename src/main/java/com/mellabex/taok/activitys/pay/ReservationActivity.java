/*
 * Collects the card holder's identity for a bank card reservation. bindData fills the credential
 * type spinner with four fixed entries. It also pre-fills the name and credential number from an
 * incoming ReserveInfo. The complete button asks for confirmation, writes the edited name and
 * number back into that ReserveInfo, adds the phone as "ReservePhone" and opens VertifyTelActivity
 * with request code 1.
 */
package com.mellabex.taok.activitys.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ReserveInfo;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.TitledSpinner;

import java.util.ArrayList;
import java.util.List;

public class ReservationActivity extends BaseActivity {

	TopBar mTopBar;
	TextView mCardType;
	Button mComplete;
	TitledSpinner mSpinner;
	EditText mName, mCreID, mTel;

	/**
	 * Credential type labels in the order the spinner shows them, filled in bindData.
	 */
	List<String> mCreIDs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.reservation_topBar);

		mCardType = (TextView) findViewById(R.id.reservation_cardType);

		mSpinner = (TitledSpinner) findViewById(R.id.reservation_creType);
		mComplete = (Button) findViewById(R.id.reservation_complete);

		mName = (EditText) findViewById(R.id.reservation_Name);
		mCreID = (EditText) findViewById(R.id.reservation_cre);
		mTel = (EditText) findViewById(R.id.reservation_tel);

	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog warns that the identity cannot be changed once approved;
				// VertifyTelActivity opens only when the confirm button is pressed.
				new SimpleDialog(getActivity(), "身份认证通过后不可更改，且后续仅可添加该持卡人的银行卡，确认提交？", null, "取消", "确认", null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(getActivity(), VertifyTelActivity.class);
								// Reuses the incoming extras, with the name and credential number as
								// typed, and adds "ReservePhone". With no extras the next screen
								// receives no data, not even the phone.
								Bundle mBundel = getIntent().getExtras();
								if (mBundel != null) {
									ReserveInfo mInfo = (ReserveInfo) mBundel.get("ReserveInfo");
									if (mInfo != null) {
										mInfo.setTrueName(mName.getText().toString());
										mInfo.setCredentialIdNo(mCreID.getText().toString());
									}
									// The phone is taken as typed, with no format check, and is
									// added even when no ReserveInfo was found.
									mBundel.putString("ReservePhone", mTel.getText().toString());
									mIntent.putExtras(mBundel);
								}

								GoTo(mIntent, 1);
							}
						}, 0).show();
			}
		});
	}

	@Override
	protected void request() {
	}

	@Override
	protected void bindData() {
		// Four fixed labels are appended on each call and then handed to the spinner as its list.
		mCreIDs.add("身份证");
		mCreIDs.add("士官证");
		mCreIDs.add("护照");
		mCreIDs.add("学生证");
		mSpinner.setAdapter(mCreIDs);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Name and credential number are filled in only when the extras carry a ReserveInfo
			// under "ReserveInfo".
			ReserveInfo mInfo = (ReserveInfo) mBundle.get("ReserveInfo");
			if (mInfo != null) {
				mName.setText(mInfo.getTrueName());
				mCreID.setText(mInfo.getCredentialIdNo());
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
