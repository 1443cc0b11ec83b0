/*
 * Serves a fixed list of prebuilt views as pager pages: instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, isViewFromObject compares
 * keys by identity, and destroyItem removes the view again.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of prebuilt page views.
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public MyPagerAdapter(Context context, List<View> views) {
		// The list is kept by reference, not copied.
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}
}
