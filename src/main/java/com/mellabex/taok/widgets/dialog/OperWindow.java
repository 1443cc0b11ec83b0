/*
 * Shows a popup of five operation entries next to an anchor view, forwards a tap on an entry to an
 * OnOperatListener and then closes the popup. The constructor inflates the content and attaches a
 * 120-pixel icon above each entry's text. It then measures the content to size the PopupWindow and
 * records the screen size and bottom menu height. The show methods place the window left of, below
 * or above the anchor using the measured size, and isWrapBottom tells a caller whether there is
 * room below.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.utils.ViewUtils;
import com.umeng.socialize.utils.Log;

public class OperWindow implements View.OnClickListener {
	private Activity mActivity;
	private PopupWindow mWindow;
	/**
	 * Set once by measuring the content in setWindow; both stay 0 when the measurement returns
	 * null or not exactly two values, which gives a zero-sized window.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Last anchor position from ViewUtils.locateView, x at index 0 and y at index 1; each show or
	 * check call overwrites it.
	 */
	private int[] location;
	private View mContentView;
	private DisplayMetrics mMetrics;
	private OnOperatListener mOptListener;

	private int mScrWidth;
	private int mScrHeight;

	private LinearLayout mRoot;

	private TextView mOprPir;
	private TextView mOprRew;
	private TextView mOprCab;
	private TextView mOprPra;
	private TextView mOprCri;

	private Drawable mDrPir;
	private Drawable mDrRew;
	private Drawable mDrCab;
	private Drawable mDrPra;
	private Drawable mDrCri;

	private float mBottomMenuHeight;

	/**
	 * findViews must run before initDraws, which sets icons on the TextViews it found. setWindow
	 * then measures the content with those icons attached, so their size counts toward the window
	 * size.
	 */
	@SuppressWarnings("deprecation")
	public OperWindow(Activity activity, OnOperatListener l) {
		this.mActivity = activity;
		Resources res = activity.getResources();
		LayoutInflater mInflater = activity.getLayoutInflater();
		mOptListener = l;
		mContentView = mInflater.inflate(R.layout.popup_junto_opera, null);
		findViews(mContentView);

		initDraws(res);

		setWindow(mContentView);
		sizeScreen(activity);
	}

	private void findViews(View v) {
		mRoot = (LinearLayout) v.findViewById(R.id.junto_opera_root);
		mOprPir = (TextView) v.findViewById(R.id.junto_opera_pirate);
		mOprRew = (TextView) v.findViewById(R.id.junto_opera_reward);
		mOprCab = (TextView) v.findViewById(R.id.junto_opera_request);
		mOprPra = (TextView) v.findViewById(R.id.junto_opera_greate);
		mOprCri = (TextView) v.findViewById(R.id.junto_opera_egg);

		mOprPir.setOnClickListener(this);
		mOprRew.setOnClickListener(this);
		mOprCab.setOnClickListener(this);
		mOprPra.setOnClickListener(this);
		mOprCri.setOnClickListener(this);
	}

	private void initDraws(Resources res) {
		mDrPir = res.getDrawable(R.drawable.junto_menu_pirate);
		setBounds(mDrPir);
		mOprPir.setCompoundDrawables(null, mDrPir, null, null);

		mDrRew = res.getDrawable(R.drawable.junto_menu_reward);
		setBounds(mDrRew);
		mOprRew.setCompoundDrawables(null, mDrRew, null, null);

		mDrCab = res.getDrawable(R.drawable.junto_menu_request);
		setBounds(mDrCab);
		mOprCab.setCompoundDrawables(null, mDrCab, null, null);

		mDrPra = res.getDrawable(R.drawable.junto_menu_greate);
		setBounds(mDrPra);
		mOprPra.setCompoundDrawables(null, mDrPra, null, null);

		mDrCri = res.getDrawable(R.drawable.junto_menu_egg);
		setBounds(mDrCri);
		mOprCri.setCompoundDrawables(null, mDrCri, null, null);

	}

	/**
	 * setCompoundDrawables draws with the drawable's existing bounds, so each icon is fixed here
	 * at 120 by 120 pixels.
	 */
	private void setBounds(Drawable d) {
		d.setBounds(0, 0, 120, 120);
	}

	private void meatureView(View v) {
		int[] size = ViewUtils.meatureView(v);
		if (size != null) {
			if (size.length == 2) {
				mWidth = size[0];
				mHeight = size[1];
			}
		}
	}

	private void sizeScreen(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		mMetrics = activity.getResources().getDisplayMetrics();
		mScrWidth = display.getWidth();
		mScrHeight = display.getHeight();
		// getDimension converts the dimension resource to pixels for the current density.
		mBottomMenuHeight = mActivity.getResources().getDimension(
				R.dimen.common_BMenu_height);
	}

	private void setWindow(View v) {
		meatureView(v);
		mWindow = new PopupWindow(v, mWidth, mHeight);
		ViewUtils.configPopupWindow(mWindow, null);
	}

	/**
	 * Puts the window's right edge at the anchor's left x and its middle near the anchor's top y
	 * plus 30. For example, an anchor at (500, 800) with a 300x200 window shows at (200, 730).
	 */
	public void showAsLeft(View parent) {
		location = ViewUtils.locateView(parent);
		mWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				(location[0] - mWidth), location[1] - (mHeight / 2) + 30);
	}

	public void showAsDown(View parent) {
		// Drops down from the anchor, shifted left by four fifths of the width less 10; a 300-wide
		// window shifts by -240 + 10 = -230.
		mWindow.showAsDropDown(parent, (-mWidth * 4 / 5) + 10, 0);
	}

	/**
	 * Puts the window's bottom at the anchor's top and its right edge 30 pixels left of the
	 * anchor's horizontal middle. For example, an anchor at (500, 800) that is 100 wide, with a
	 * 300x200 window, gives x = 500 - 300 + 50 - 30 = 220 and y = 800 - 200 = 600.
	 */
	public void showAsUp(View parent) {
		location = ViewUtils.locateView(parent);
		int locX = location[0];
		int locY = location[1];

		int[] size = ViewUtils.meatureView(parent);
		mWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				locX - mWidth + (size[0] / 2) - 30, locY - mHeight);
	}

	/**
	 * True when the space from the anchor's top y to the screen bottom exceeds the window height
	 * plus the bottom menu height plus 120. For example, a screen height of 1920, y of 1200,
	 * window height 200 and menu height 150 give 720 > 470, which is true.
	 */
	public boolean isWrapBottom(View parent) {
		location = ViewUtils.locateView(parent);
		int i = location[0], j = location[1];
		Log.e("", "---------> 屏幕高度： " + mScrHeight);
		Log.e("", "---------> 控件Y坐标： " + j);
		Log.e("", "---------> 菜单高度： " + mBottomMenuHeight);
		Log.e("", "---------> 窗口高度： " + mHeight);

		return (mScrHeight - j) > (mHeight + mBottomMenuHeight + 120) ? true
				: false;
	}

	@SuppressWarnings("deprecation")
	public void setBackground(Drawable dr) {
		// A null drawable leaves the current background unchanged.
		if (dr != null) {
			mRoot.setBackgroundDrawable(dr);
		}
	}

	public void dismiss() {
		if (mWindow != null)
			mWindow.dismiss();
	}

	/**
	 * Reports false before a window exists.
	 */
	public boolean isShowing() {
		return mWindow == null ? false : mWindow.isShowing();
	}

	/**
	 * Dispatches by view id to the matching callback and skips it when no listener was given. It
	 * then closes the popup after any click, including ids that are not listed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.junto_opera_pirate:
			if (null != mOptListener)
				mOptListener.onPirate();
			break;
		case R.id.junto_opera_reward:
			if (null != mOptListener)
				mOptListener.onReward();
			break;
		case R.id.junto_opera_request:
			if (null != mOptListener)
				mOptListener.onCabble();
			break;
		case R.id.junto_opera_greate:
			if (null != mOptListener)
				mOptListener.onPaise();
			break;
		case R.id.junto_opera_egg:
			if (null != mOptListener)
				mOptListener.onCritize();
			break;
		}
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
	}

	/**
	 * The pirate, reward, request, greate and egg entries map in that order to onPirate, onReward,
	 * onCabble, onPaise and onCritize.
	 */
	public interface OnOperatListener {
		void onPirate();

		void onReward();

		void onCabble();

		void onPaise();

		void onCritize();

	}

}
