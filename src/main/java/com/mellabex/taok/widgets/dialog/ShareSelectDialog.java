/*
 * Shows a bottom sheet with three share targets and a cancel entry, and reports the chosen target
 * to an OnShareListener. The constructor loads and bounds the icons, and onCreate attaches them
 * above each entry's text. Each toggle call applies bottom gravity, full width and the slide
 * animation before showing or hiding the dialog. Choosing a target does not close the dialog; only
 * the cancel entry does.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellabex.taok.R;

public class ShareSelectDialog extends Dialog implements View.OnClickListener {
	Context context;
	Resources mRes;

	TextView mSina;
	TextView mWeixin;
	TextView mQQ;

	TextView mCancle;

	Drawable mIconSina;
	Drawable mIconWeixin;
	Drawable mIconQQ;

	OnShareListener mOnShareL;
	
	/**
	 * The Sina, Weixin and QQ entries map to shareToSina, shareToTecent and shareToQQZone
	 * respectively.
	 */
	public interface OnShareListener {
		void shareToSina();

		void shareToTecent();

		void shareToQQZone();
	}

	public ShareSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Icons are loaded here, before onCreate, so they are ready when the views are bound.
		getDrawables();
	}

	public ShareSelectDialog(Context context) {
		super(context, R.style.select_image_dialog_theme);
		this.context = context;
		getDrawables();
	}

	private void getDrawables() {
		mRes = context.getResources();
		mIconSina = mRes.getDrawable(R.drawable.icon_sina);
		setBounds(mIconSina);

		mIconWeixin = mRes.getDrawable(R.drawable.icon_weixin);
		setBounds(mIconWeixin);

		mIconQQ = mRes.getDrawable(R.drawable.icon_qq);
		setBounds(mIconQQ);
	}

	private void setBounds(Drawable dr) {
		dr.setBounds(0, 0, 120, 120);
	}

	/**
	 * Adds 10 pixels between icon and text; setCompoundDrawables uses the bounds set earlier in
	 * setBounds.
	 */
	private void setDrawableTop(TextView v, Drawable dr) {
		v.setCompoundDrawablePadding(10);
		v.setCompoundDrawables(null, dr, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_select);
		mSina = (TextView) findViewById(R.id.dialog_share_select_sina);
		mWeixin = (TextView) findViewById(R.id.dialog_share_select_weixin);
		mQQ = (TextView) findViewById(R.id.dialog_share_select_qq);
		mCancle = (TextView) findViewById(R.id.dialog_share_select_cancle);

		setDrawableTop(mSina, mIconSina);
		setDrawableTop(mWeixin, mIconWeixin);
		setDrawableTop(mQQ, mIconQQ);

		mSina.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mCancle.setOnClickListener(this);

		// Taps outside the window do not close it.
		setCanceledOnTouchOutside(false);
	}

	// 设置窗口显示位置
	private void setShowLocation() {
		// Zeroing the decor padding lets the MATCH_PARENT width span the whole screen instead of
		// keeping the theme's inset.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.bottom_dialog_animation);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * The window settings are reapplied on every call, including the call that hides the dialog.
	 */
	public void toggle() {
		setShowLocation();
		if (isShowing()) {
			dismiss();
		} else {
			show();
		}
	}
	
	public void setOnShareListener(OnShareListener l) {
		mOnShareL = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_share_select_sina:
			if (mOnShareL != null) {
				mOnShareL.shareToSina();
			}
			break;
		case R.id.dialog_share_select_weixin :
			if (mOnShareL != null) {
				mOnShareL.shareToTecent();
			}
			break;
		case R.id.dialog_share_select_qq :
			if (mOnShareL != null) {
				mOnShareL.shareToQQZone();
			}
			break;
		// Falls through into default, which only breaks.
		case R.id.dialog_share_select_cancle :
			dismiss();
		default:
			break;
		}
	}

}
