/*
 * ScrollView that, on each ACTION_MOVE, asks its parent to allow touch interception again before
 * ScrollView's own handling runs; ACTION_DOWN records the starting y and ACTION_UP resets it to 0.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Compat ScrollView that lets its parent intercept touch events while moving
 */
public class CompatScrollView extends ScrollView {

	private int mTouchSlop;

	private int mTouchStart;

	public CompatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CompatScrollView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Scaled touch slop, in pixels, from the device's ViewConfiguration.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mTouchStart = (int) ev.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollToBottom()) {
				// Passing false clears any earlier disallow request, so the parent's
				// onInterceptTouchEvent may take over the gesture.
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchStart = 0;
			break;
		}

		// Every action is forwarded to ScrollView, so scrolling and flinging still happen.
		return super.onTouchEvent(ev);

	}

	/**
	 * to decide scrollView has slid to bottom
	 * 
	 * @return true when scrolled to the bottom
	 */
	private boolean scrollToBottom() {
		// At the bottom when the scroll offset plus the visible height reaches the content range;
		// for example, scrollY 700, height 300 and range 1000 give true.
		return getScrollY() + getHeight() >= computeVerticalScrollRange();
	}

}
