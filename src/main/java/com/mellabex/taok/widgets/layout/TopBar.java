package com.mellabex.taok.widgets.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 * Title bar of the screens: a back button on the left, a centred title and an optional right
 * button showing a text and/or an icon. The attributes barTitle, barLeftVisible (default true),
 * barRightText and barRightIcon set them from XML; the right button shows only when it has a text
 * or an icon. Clicks go to the listeners added in code.
 */
public class TopBar extends RelativeLayout {
	private static final int BAR_COLOR = 0xFFFFA339;

	private ImageView mLeftButton;
	private TextView mTitle;
	private TextView mRightButton;
	private OnLeftClickListener mOnLeftClickListener;
	private OnRightClickListener mOnRightClickListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		String title = a.getString(R.styleable.TopBar_barTitle);
		boolean leftVisible = a.getBoolean(R.styleable.TopBar_barLeftVisible, true);
		String rightText = a.getString(R.styleable.TopBar_barRightText);
		Drawable rightIcon = a.getDrawable(R.styleable.TopBar_barRightIcon);
		a.recycle();

		// A background given in the layout wins over the bar colour.
		if (getBackground() == null) {
			setBackgroundColor(BAR_COLOR);
		}
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.common_topbar_height));
		int padding = dp(12);

		mLeftButton = new ImageView(context);
		mLeftButton.setImageResource(R.drawable.topbar_back);
		mLeftButton.setScaleType(ImageView.ScaleType.CENTER);
		mLeftButton.setPadding(padding, 0, padding, 0);
		mLeftButton.setVisibility(leftVisible ? VISIBLE : GONE);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnLeftClickListener != null) {
					mOnLeftClickListener.onLeftClick(v);
				}
			}
		});
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(mLeftButton, leftParams);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Kept narrow enough to leave room for the buttons on both sides.
		mTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
		mTitle.setText(title);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(mTitle, titleParams);

		mRightButton = new TextView(context);
		mRightButton.setTextColor(Color.WHITE);
		mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mRightButton.setGravity(Gravity.CENTER);
		mRightButton.setPadding(padding, 0, padding, 0);
		mRightButton.setText(rightText);
		mRightButton.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
		mRightButton.setVisibility(TextUtils.isEmpty(rightText) && rightIcon == null ? GONE : VISIBLE);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRightClickListener != null) {
					mOnRightClickListener.onRightClick(v);
				}
			}
		});
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightButton, rightParams);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The right button's view, e.g. as the anchor of a drop-down menu.
	 */
	public View getRightButton() {
		return mRightButton;
	}

	public void addOnLeftClickListener(OnLeftClickListener listener) {
		mOnLeftClickListener = listener;
	}

	public void addOnRightClickListener(OnRightClickListener listener) {
		mOnRightClickListener = listener;
	}

	/**
	 * Drops the bar's drawables and listeners; called when the screen is destroyed.
	 */
	public void clearMemory() {
		mLeftButton.setImageDrawable(null);
		mRightButton.setCompoundDrawables(null, null, null, null);
		mOnLeftClickListener = null;
		mOnRightClickListener = null;
	}

	public interface OnLeftClickListener {
		void onLeftClick(View v);
	}

	public interface OnRightClickListener {
		void onRightClick(View v);
	}
}
