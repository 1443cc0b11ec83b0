package com.mellabex.taok.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Banner pager whose pages repeat without end: with more than one page the adapter reports a huge
 * count and shows views.get(position % size), so paging on from the last page shows the first again.
 * It starts at item 0, so the loop runs forwards.
 */
public class LooperViewPager extends ViewPager {

	/**
	 * Gets the tapped page; position is the URL's index in the list given to setPagerAdapter.
	 */
	public interface OnPagerClickListener {
		void onPagerClick(View v, int position, String url);
	}

	public LooperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LooperViewPager(Context context) {
		super(context);
	}

	/**
	 * Builds one page per non-blank URL (a list of 2 or 3 is doubled in place, see
	 * LooperViewPagerHandle) and shows them in a loop. opts is passed on to the handle.
	 */
	public void setPagerAdapter(Context context, List<String> urls, DisplayImageOptions opts,
			OnPagerClickListener listener) {
		List<View> views = LooperViewPagerHandle.getHandledViews(context, urls, opts, listener);
		if (views != null) {
			setAdapter(new LoopAdapter(views));
		}
	}

	private class LoopAdapter extends PagerAdapter {
		private final List<View> mViews;
		/** The position each view was last added for, by view index. */
		private final int[] mPositions;

		LoopAdapter(List<View> views) {
			mViews = views;
			mPositions = new int[views.size()];
		}

		@Override
		public int getCount() {
			return mViews.size() > 1 ? Integer.MAX_VALUE : mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int index = position % mViews.size();
			View view = mViews.get(index);
			// One view serves many positions: take it from where it was shown before.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			mPositions[index] = position;
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view may already show another position; then it stays.
			if (mPositions[position % mViews.size()] == position) {
				container.removeView((View) object);
			}
		}
	}
}
