/*
 * Shows a modal loading indicator on top of BaseDialog. One layout holds both a horizontal and a
 * vertical variant, and onCreateView keeps the variant chosen by the constructor flag and hides
 * the other. It then starts the frame animation used as the chosen image's background and fills in
 * the message if one was given. A dismiss listener stops that animation and drops its reference.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

public class LoadingDialog extends BaseDialog {
	/**
	 * The mCurr* fields point at whichever variant onCreateView picked, while the horizontal and
	 * vertical fields hold the views of both variants.
	 */
	private LinearLayout mCurrLayout;// 当前显示的进度条布局样式
	private LinearLayout mHorizontalLayout;
	private LinearLayout mVerticalLayout;
	private ImageView mCurrImageV;// 当前显示的进度图片
	private ImageView mHorizontalImageV;
	private ImageView mVerticalImageV;
	private TextView mHorizontalTextV;
	private TextView mVerticalTextV;
	private AnimationDrawable mAnimDrawable;
	private TextView mCurrTextV;
	private String mMessage;
	/**
	 * Stays true with the two-argument constructor, so the horizontal variant is the default.
	 */
	private boolean isHorizontal = true;
	private Context context;

	
	public LoadingDialog(Context context, String message) {
		super(context, false);
		mMessage = message;
	}
	
	public LoadingDialog(Context context, String message, boolean isHorizontal) {
		super(context, false);
		mMessage = message;
		this.isHorizontal = isHorizontal;
	}
	
	@Override
	protected View onCreateView() {
		View mView = getView(R.layout.dialog_sample_loading);
		mHorizontalLayout = (LinearLayout) mView
				.findViewById(R.id.dialog_loading_horizontal_layout);
		mHorizontalTextV = (TextView) mView.findViewById(R.id.dialog_loading_msg);
		mHorizontalImageV = (ImageView) mView.findViewById(R.id.dialog_loading_pro);
		mVerticalLayout = (LinearLayout) mView
				.findViewById(R.id.dialog_loading_vertical_layout);
		mVerticalTextV = (TextView) mView.findViewById(R.id.dialog_loading_msg_ver);
		mVerticalImageV = (ImageView) mView.findViewById(R.id.dialog_loading_pro_ver);

		// Registered during view creation so that every dismiss stops the running animation and
		// releases the drawable.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mAnimDrawable != null) {
					mAnimDrawable.stop();
					mAnimDrawable = null;
				}
			}
		});

		if (isHorizontal) {
			mCurrLayout = mHorizontalLayout;
			mCurrImageV = mHorizontalImageV;
			mCurrTextV = mHorizontalTextV;
			mVerticalLayout.setVisibility(View.GONE);
		} else {
			mCurrLayout = mVerticalLayout;
			mCurrImageV = mVerticalImageV;
			mCurrTextV = mVerticalTextV;
			mHorizontalLayout.setVisibility(View.GONE);
		}
		mCurrLayout.setVisibility(View.VISIBLE);
		// The cast requires the chosen ImageView's background in the layout to be an
		// AnimationDrawable; any other background throws ClassCastException here.
		mAnimDrawable = (AnimationDrawable) mCurrImageV.getBackground();
		mAnimDrawable.start();

		// A null or empty message leaves the text that the layout itself declares.
		if (!TextUtils.isEmpty(mMessage)) {
			mCurrTextV.setText(mMessage);
		}
		return mView;
	}
}
