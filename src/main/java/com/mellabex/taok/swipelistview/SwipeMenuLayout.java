package com.mellabex.taok.swipelistview;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row: the adapter's own row view, with its SwipeMenuView waiting just past the right edge.
 * Swiping left slides both so that the menu shows; on release the menu opens fully or closes.
 */
public class SwipeMenuLayout extends FrameLayout {

	private static final int ANIMATION_MS = 200;

	private final View mContentView;
	private final SwipeMenuView mMenuView;
	private final int mTouchSlop;

	/** How far the row is slid left: from 0 to the menu's width. */
	private int mOffset;
	private boolean mOpen;
	private float mDownX;
	private int mDownOffset;
	private ValueAnimator mAnimator;

	public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Keeps a height the row view asked for.
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				params != null ? params.height : LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getMeasuredWidth();
		mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), getMeasuredHeight());
	}

	public View getContentView() {
		return mContentView;
	}

	public void setPosition(int position) {
		mMenuView.setPosition(position);
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Follows a sideways swipe (events in the list's coordinates). On release the menu opens if the
	 * finger moved and more than half of the menu shows; a tap or a short swipe closes it.
	 */
	public void onSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownOffset = mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			stopAnimation();
			setOffset(mDownOffset + (int) (mDownX - ev.getX()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(mDownX - ev.getX()) > mTouchSlop && mOffset > mMenuView.getWidth() / 2) {
				smoothOpenMenu();
			} else {
				smoothCloseMenu();
			}
			break;
		}
	}

	public void smoothOpenMenu() {
		mOpen = true;
		animateTo(mMenuView.getWidth());
	}

	public void smoothCloseMenu() {
		mOpen = false;
		animateTo(0);
	}

	/**
	 * Closes at once, for a row that is reused.
	 */
	public void closeMenu() {
		stopAnimation();
		mOpen = false;
		setOffset(0);
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, mMenuView.getWidth()));
		mContentView.setTranslationX(-mOffset);
		mMenuView.setTranslationX(-mOffset);
	}

	private void animateTo(int offset) {
		stopAnimation();
		mAnimator = ValueAnimator.ofInt(mOffset, offset);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}
}
