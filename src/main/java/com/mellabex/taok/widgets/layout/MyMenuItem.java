package com.mellabex.taok.widgets.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 * A row of the My page: icon, title and a right arrow, from the attributes menuIcon and
 * menuText. The page handles its clicks by the row's id.
 */
public class MyMenuItem extends LinearLayout {

	public MyMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyMenuItem);
		String text = a.getString(R.styleable.MyMenuItem_menuText);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(a.getDrawable(R.styleable.MyMenuItem_menuIcon));
		a.recycle();

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// A background given in the layout wins over plain white.
		if (getBackground() == null) {
			setBackgroundColor(0xFFFFFFFF);
		}
		int padding = dp(15);
		setPadding(padding, dp(12), padding, dp(12));
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setTextColor(0xFF5A5A5A);
		title.setText(text);
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		titleParams.leftMargin = dp(10);
		addView(title, titleParams);

		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.my_menu_arrow);
		addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
