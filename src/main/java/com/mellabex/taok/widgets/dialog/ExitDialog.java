/*
 * Message dialog with an optional title, an optional image and up to two buttons, built from the
 * dialog_sample_exit layout. The setters only store values. Each show call writes them into the
 * views that onCreate looked up, so changes made after a show appear on the next show. If a custom
 * view is passed to the constructor, that view replaces the template and the stored values are
 * never applied. The buttons report clicks through the listener interfaces and do not dismiss the
 * dialog themselves.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

public class ExitDialog extends Dialog {

	private LinearLayout mTitleLayout;
	private TextView mTitleTextV;
	private TextView mMsgTextV;

	private ImageView mMsgImageV;

	private Drawable mMsgDrawable;

	private Button mButtonLeft;
	private Button mButtonRight;

	private String mTitle;
	private String mMsg;

	private String mButtonTextLeft;
	private String mButtonTextRight;

	/**
	 * When not null, this view is used as the whole content and the template fields stay null.
	 */
	private View contentView = null;
	private OnPositiveClickListener mPostiveListener = null;
	private OnNegativeClickListener mNegtiveListener = null;

	private Context context;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setMessage(String msg) {
		mMsg = msg;
	}

	public void setCompanentDrawable(Drawable drawable) {
		mMsgDrawable = drawable;
	}

	public void setCompanentResource(int resId) {
		// Uses the context stored by the constructor.
		mMsgDrawable = context.getResources().getDrawable(resId);
	}

	/**
	 * The positive action belongs to the left button and the negative action to the right one.
	 */
	public void setPositiveButton(String text, OnPositiveClickListener listener) {
		mButtonTextLeft = text;
		mPostiveListener = listener;

	}

	public void setNegativeButton(String text, OnNegativeClickListener listener) {
		mButtonTextRight = text;
		mNegtiveListener = listener;
	}

	@Override
	public void show() {
		// super.show() must come first: on the first show it runs onCreate, which looks up the
		// template views written below.
		super.show();
		if (contentView == null) {
			// A null or empty title hides the whole title bar.
			if (mTitle != null && !mTitle.equals("")) {
				mTitleLayout.setVisibility(View.VISIBLE);
				mTitleTextV.setText(mTitle);

			} else {
				mTitleLayout.setVisibility(View.GONE);
			}

			mMsgTextV.setText(mMsg);

			// A null drawable hides the image view.
			if (mMsgDrawable == null) {
				mMsgImageV.setVisibility(View.GONE);
			} else {
				mMsgImageV.setVisibility(View.VISIBLE);
				mMsgImageV.setImageDrawable(mMsgDrawable);
			}

			// A button whose text is null or empty is hidden, so its listener can never be called.
			if (mButtonTextLeft != null && !mButtonTextLeft.equals("")) {
				mButtonLeft.setVisibility(View.VISIBLE);
				mButtonLeft.setText(mButtonTextLeft);
				mButtonLeft.setOnClickListener(new OnButtonClickListener());
			} else {
				mButtonLeft.setVisibility(View.GONE);
			}

			if (mButtonTextRight != null && !mButtonTextRight.equals("")) {
				mButtonRight.setVisibility(View.VISIBLE);
				mButtonRight.setText(mButtonTextRight);
				mButtonRight.setOnClickListener(new OnButtonClickListener());
			} else {
				mButtonRight.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Each constructor without a theme argument uses the CustomLoadingDialog style.
	 */
	public ExitDialog(Context context) {
		super(context, R.style.CustomLoadingDialog);
		this.context = context;
	}

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ExitDialog(Context context, View v) {
		super(context, R.style.CustomLoadingDialog);
		this.context = context;
		this.contentView = v;
	}

	public ExitDialog(Context context, String title, String msg) {
		super(context, R.style.CustomLoadingDialog);
		this.context = context;
		this.mTitle = title;
		this.mMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (contentView == null) {
			setContentView(R.layout.dialog_sample_exit);
			mTitleLayout = (LinearLayout) findViewById(R.id.dialog_exit_title_layout);
			mTitleTextV = (TextView) findViewById(R.id.dialog_exit_title);
			mMsgTextV = (TextView) findViewById(R.id.dialog_exit_msg);
			mMsgImageV = (ImageView) findViewById(R.id.dialog_exit_msg_image);
			mButtonLeft = (Button) findViewById(R.id.dialog_exit_buttonLeft);
			mButtonRight = (Button) findViewById(R.id.dialog_exit_buttonRight);
		} else {
			setContentView(contentView);
		}

		// A touch outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
	}

	private class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The listener gets the dialog itself and must dismiss it if that is wanted, because
			// clicking a button does not close the dialog.
			if (id == R.id.dialog_exit_buttonLeft) {
				if (mPostiveListener != null) {
					mPostiveListener.onPositiveClick(ExitDialog.this);
				}
			} else if (id == R.id.dialog_exit_buttonRight) {
				if (mNegtiveListener != null) {
					mNegtiveListener.onNegativeClick(ExitDialog.this);
				}
			}

		}

	}

	public interface OnPositiveClickListener {
		public void onPositiveClick(Dialog dialog);
	}

	public interface OnNegativeClickListener {
		public void onNegativeClick(Dialog dialog);
	}

}
