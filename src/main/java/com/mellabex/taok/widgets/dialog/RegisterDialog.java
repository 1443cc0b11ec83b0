/*
 * Builds a dialog from the dialog_register layout that shows the constructor's text in the
 * grow-value view when that text is not empty, and closes when the cancel image is tapped.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.taok.R;

public class RegisterDialog extends BaseDialog {
	Context context;
	Resources mRes;
	ImageView mCancle;
	TextView mGrowValue;
	String msg;

	public RegisterDialog(Context context, String msg) {
		super(context, false);
		this.msg = msg;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mRes = context.getResources();
	}
	
	@Override
	protected View onCreateView() {
		View mView = getView(R.layout.dialog_register);
		mCancle = (ImageView) mView.findViewById(R.id.dialog_register_cancle);
		mGrowValue = (TextView) mView.findViewById(R.id.dialog_register_growValue);
		// Null or empty text leaves the layout's default text in place.
		if (!TextUtils.isEmpty(msg)) {
			mGrowValue.setText(msg);
		}

		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return mView;
	}
}
