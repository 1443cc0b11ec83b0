/*
 * Four-item menu shown in a PopupWindow that is horizontally centred and sits just above an anchor
 * view. The constructor inflates the layout and calls findWidgets, which gives each item an icon
 * and one shared click listener that turns the clicked item into the matching OnOperationListener
 * call. It then calls init, which builds the window from the measured content height, and config,
 * which adds the background and closes the window on the menu key. show places the window using a
 * cached content size and a cached anchor location.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.utils.ViewUtils;

public class CenterWindow {
	PopupWindow mWindow;
	Context context;
	LinearLayout mRoot;
	TextView mCenterItemA;
	TextView mCenterItemB;
	TextView mCenterItemC;
	TextView mCenterItemD;
	Drawable mWelfare;
	Drawable mPay;
	Drawable mReg;
	Drawable mHelp;
	LayoutInflater mInflater;
	View contentView;
	/**
	 * May be null, so each click checks for it before calling it.
	 */
	public OnOperationListener listener;
	int mWindowWidth;
	/**
	 * Set on the first show and reused by later calls, even if those calls pass a different
	 * anchor.
	 */
	int bindLoc[]=null;
	int mScreenWidth;
	/**
	 * Zero means the content has not been measured yet, and show measures it.
	 */
	int viewWidth=0,viewHeight=0;
	public CenterWindow(Context context, int sw, OnOperationListener listener) {
		this.context = context;
		mScreenWidth = sw;
		this.listener = listener;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.page_center_menu, null);
		findWidgets();
		init(contentView);
	}

	PopupWindow init(View contentView) {
		int viewSize[] = ViewUtils.meatureView(contentView);
		// This leaves 20 px on each side once show centres the window: a 1080 px screen gives 1040
		// px and x = (1080 - 1040) / 2 = 20.
		mWindowWidth = mScreenWidth - 40;
		// Only the measured height, index 1, is used; the width comes from the screen. Passing
		// true makes the window focusable, so the key listener set in config can get key events.
		mWindow = new PopupWindow(contentView, mWindowWidth, viewSize[1], true);
		config();
		return mWindow;
	}

	void config() {
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(false);
		// The content view must be focusable in touch mode, or its OnKeyListener gets no key
		// events.
		mWindow.getContentView().setFocusableInTouchMode(true);
		mWindow.getContentView().setFocusable(true);
		mWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.center_window_bg));

		// 默认使用菜单键.
		mWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consume = false;
				// Only the first down press of the menu key counts: a repeat count of 0 and
				// ACTION_DOWN. That press is consumed even when the window is already hidden, and
				// other keys return false.
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					if (mWindow != null && mWindow.isShowing()) {
						mWindow.dismiss();
					}

					consume = true;
				}
				return consume;
			}
		});
	}

	void findWidgets() {
		mRoot = (LinearLayout) contentView.findViewById(R.id.center_menu_root);
		mCenterItemA = (TextView) contentView
				.findViewById(R.id.center_menu_buttonA);
		mCenterItemB = (TextView) contentView
				.findViewById(R.id.center_menu_buttonB);
		mCenterItemC = (TextView) contentView
				.findViewById(R.id.center_menu_buttonC);
		mCenterItemD = (TextView) contentView
				.findViewById(R.id.center_menu_buttonD);

		Resources res = context.getResources();

		mWelfare = res.getDrawable(R.drawable.icon_center_welfare);
		mPay = res.getDrawable(R.drawable.icon_center_pay);
		mReg = res.getDrawable(R.drawable.icon_center_regist);
		mHelp = res.getDrawable(R.drawable.icon_center_help);

		// setCompoundDrawables draws each drawable at its own bounds, so each icon is given a
		// fixed 120×120 box.
		mWelfare.setBounds(0, 0, 120, 120);
		mPay.setBounds(0, 0, 120, 120);
		mReg.setBounds(0, 0, 120, 120);
		mHelp.setBounds(0, 0, 120, 120);

		mCenterItemA.setCompoundDrawables(null, mWelfare, null, null);
		mCenterItemB.setCompoundDrawables(null, mPay, null, null);
		mCenterItemC.setCompoundDrawables(null, mReg, null, null);
		mCenterItemD.setCompoundDrawables(null, mHelp, null, null);

		// One listener serves all four items and tells them apart by view id.
		OnButtonClickListener clickListener = new OnButtonClickListener();
		mCenterItemA.setOnClickListener(clickListener);
		mCenterItemB.setOnClickListener(clickListener);
		mCenterItemC.setOnClickListener(clickListener);
		mCenterItemD.setOnClickListener(clickListener);
	}

	class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.center_menu_buttonA:
				if (listener != null) {
					listener.onWelfare();
				}
				break;
			case R.id.center_menu_buttonB:
				if (listener != null) {
					listener.onPay();
				}
				break;
			case R.id.center_menu_buttonC:
				if (listener != null) {
					listener.onRegist();
				}
				break;
			case R.id.center_menu_buttonD:
				if (listener != null) {
					listener.onHelp();
				}
				break;
			}

		}

	}

	public PopupWindow getWindow() {
		return mWindow;
	}
	
	public void show(View parent){
		if(mWindow!=null&&parent!=null){
			// The content is measured only once. After that the cached size is used.
			if(viewWidth==0||viewHeight==0){
				int[] size=ViewUtils.meatureView(contentView);
				viewWidth=size[0];
				viewHeight=size[1];
			}
			if(bindLoc==null||bindLoc.length<2)
				bindLoc=ViewUtils.locateView(parent);
			// The top edge is placed at the anchor's y minus the content height minus 20. An
			// anchor at y = 1600 with 300 px of content gives y = 1280, so the bottom edge is 20
			// px above the anchor.
			mWindow.showAtLocation(parent, Gravity.NO_GRAVITY,(mScreenWidth-mWindowWidth)/2,bindLoc[1]-viewHeight-20);
		}
	}
	public void dismiss(){
		if(mWindow!=null&&mWindow.isShowing())
			mWindow.dismiss();
	}
	public boolean isShowing(){
		// Returns false when there is no window.
		return mWindow!=null?mWindow.isShowing():false;
	}
	public interface OnOperationListener {
		public void onWelfare();

		public void onPay();

		public void onRegist();

		public void onHelp();
	}
}
