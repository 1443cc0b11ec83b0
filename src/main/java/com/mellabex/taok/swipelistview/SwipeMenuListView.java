package com.mellabex.taok.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a menu made by a SwipeMenuCreator; a click on a menu item
 * reaches the OnMenuItemClickListener with the row's position. The swipe handling is that of
 * RefreshSwipeListView without its pull-to-refresh, and also takes a swipe that starts on a
 * clickable view inside a row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/** Sideways move (px) that starts a swipe, and vertical move that rules one out. */
	private final int mMaxX;
	private final int mMaxY;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/** The row being swiped, or left open. */
	private SwipeMenuLayout mTouchView;
	private int mTouchState;
	private float mDownX;
	private float mDownY;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxX = dp2px(3);
		mMaxY = dp2px(5);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter) {
			@Override
			public void createMenu(SwipeMenu menu) {
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}

			@Override
			public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
				}
				if (mTouchView != null) {
					mTouchView.smoothCloseMenu();
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
			// A touch on another row closes the open menu.
			if (mTouchView != null && mTouchView.isOpen() && mTouchView != row) {
				mTouchView.smoothCloseMenu();
			}
			mTouchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			if (mTouchView != null) {
				mTouchView.onSwipe(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes a swipe away from a clickable view in the row.
			updateTouchState(ev);
			if (mTouchState == TOUCH_STATE_X) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && mTouchView != null && mTouchView.isOpen()) {
			// On the open row beside its menu: a tap closes the menu, a drag moves it.
			mTouchState = TOUCH_STATE_X;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			updateTouchState(ev);
		}
		if (mTouchState != TOUCH_STATE_X || mTouchView == null) {
			return super.onTouchEvent(ev);
		}
		mTouchView.onSwipe(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mTouchView.isOpen()) {
			mTouchView = null;
		}
		// The list sees a cancel instead, so it neither scrolls nor presses or clicks the row.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	/**
	 * Decides once per gesture whether it is a swipe: vertical movement is tested first, so a swipe
	 * must go sideways before it goes up or down.
	 */
	private void updateTouchState(MotionEvent ev) {
		if (mTouchState != TOUCH_STATE_NONE) {
			return;
		}
		if (Math.abs(ev.getY() - mDownY) > mMaxY) {
			mTouchState = TOUCH_STATE_Y;
		} else if (Math.abs(ev.getX() - mDownX) > mMaxX && mTouchView != null) {
			mTouchState = TOUCH_STATE_X;
		}
	}
}
