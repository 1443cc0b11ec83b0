package com.mellabex.taok.widgets.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 * A button of the main bottom tab bar: an icon over a label, from the attributes menuText,
 * menuIcon and menuIconChecked. Checked, it shows the checked icon and the accent colour.
 */
public class MenuItem extends LinearLayout {
	private static final int COLOR_CHECKED = 0xFFFFA339;
	private static final int COLOR_NORMAL = 0xFF999999;

	private ImageView mIcon;
	private TextView mText;
	private Drawable mIconNormal;
	private Drawable mIconChecked;

	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItem);
		String text = a.getString(R.styleable.MenuItem_menuText);
		mIconNormal = a.getDrawable(R.styleable.MenuItem_menuIcon);
		mIconChecked = a.getDrawable(R.styleable.MenuItem_menuIconChecked);
		a.recycle();

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mIcon = new ImageView(context);
		addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mText = new TextView(context);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mText.setText(text);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setChecked(false);
	}

	/**
	 * Without a checked icon the normal icon stays; only the label colour changes.
	 */
	public void setChecked(boolean checked) {
		mIcon.setImageDrawable(checked && mIconChecked != null ? mIconChecked : mIconNormal);
		mText.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
	}
}
