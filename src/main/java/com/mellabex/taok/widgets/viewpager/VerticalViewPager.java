package com.mellabex.taok.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager that pages up and down. It runs ViewPager's own paging on touch events whose x and y are
 * swapped (scaled to the page size) and draws each page moved from its horizontal slot to a vertical
 * one. A view under the finger that can still scroll that way keeps the gesture; a ScrollView that has
 * started dragging keeps it even at its end, unless it lets the parent intercept again as
 * CompatScrollView does. Its OnPageChangeListener is ViewPager's, inherited.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Undo the horizontal offset and stack the pages vertically instead.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
	}

	/**
	 * Swaps the event's x and y, scaled so that a drag over the view's height counts as one over its
	 * width. Applying it twice restores the event.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The children get the event as it came.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	/**
	 * Called by ViewPager with swapped values: dx is the vertical move and (x, y) the touch point as
	 * (y, x), both scaled. Asks the views under the real point whether they can scroll vertically.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return canScrollVertically(v, checkV, dx, y * getWidth() / getHeight(), x * getHeight() / getWidth());
	}

	private static boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int px = x + v.getScrollX();
			int py = y + v.getScrollY();
			// Topmost children first; getX/getY include the page translations.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int left = (int) child.getX();
				int top = (int) child.getY();
				if (px >= left && px < left + child.getWidth() && py >= top && py < top + child.getHeight()
						&& canScrollVertically(child, true, dy, px - left, py - top)) {
					return true;
				}
			}
		}
		return checkV && ViewCompat.canScrollVertically(v, -dy);
	}
}
