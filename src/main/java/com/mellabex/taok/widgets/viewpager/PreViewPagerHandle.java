/*
 * Builds one PhotoDraweeView per non-blank URL for the preview pager. Each view is full width with
 * wrapped height, shows a placeholder drawable while loading, and gets the shared tap listener if
 * one is given.
 */
package com.mellabex.taok.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.mellabex.taok.R;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.photodrawee.OnViewTapListener;
import com.mellabex.taok.widgets.photodrawee.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PreViewPagerHandle {
	private static PhotoDraweeView getView(Context context, String url, int position,OnViewTapListener listener) {
		PhotoDraweeView view = null;
		// Blank URLs give null, and getViews drops them.
		if (TextUtils.isEmpty(url.trim()))
			return view;
		view = new PhotoDraweeView(context);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewPager.LayoutParams.MATCH_PARENT;
		params.height = ViewPager.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(params);
		view.setAdjustViewBounds(true);
		FrescoDisplayUtils.displayPhotoImage(url,view,R.drawable.details_default_img);
		if (listener != null)
			view.setOnViewTapListener(listener);
		return view;
	}

	public static List<View> getViews(Context context, List<String> urls,OnViewTapListener listener) {
		List<View> mViews;
		// A null list yields null rather than an empty list.
		if (urls == null)
			return null;
		mViews = new ArrayList<View>();
		PhotoDraweeView view;
		for (String url : urls) {
			// The position is the count of views kept so far, so blank URLs do not advance it: [a,
			// " ", b] gives positions 0 and 1.
			view = getView(context, url, mViews.size(),listener);
			if (view != null)
				mViews.add(view);
		}
		return mViews;
	}

}
