package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn rotated around its centre by a set angle, for tilted stamp labels such as
 * "taken" or "expired".
 */
public class DegredTextView extends TextView {
	private float mDegrees;

	public DegredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Angle in degrees, clockwise; negative tilts the text up to the right.
	 */
	public void setDegrees(float degrees) {
		mDegrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
