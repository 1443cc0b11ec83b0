/*
 * Pages through a list of image URLs passed in the intent and shows a "current/total" label.
 * bindData reads the "data" string list and the starting "index". Only when the list is not blank
 * does it build the pager adapter, jump to that index and set the label. Later page changes update
 * the label, and a tap on any image finishes the screen.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.photodrawee.OnViewTapListener;
import com.mellabex.taok.widgets.viewpager.PreScalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 * 
 */
public class ImagesPreViewPagerActivity extends BaseActivity {
	private PreScalViewPager mViewPager;
	private TextView mTvIndicator;
	/**
	 * bindData replaces this list with the one from the intent, so the empty initial list only
	 * stands in until that runs.
	 */
	private List<String> mData = new ArrayList<String>();
	private int mCurrentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_pre);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mViewPager != null) {
			mViewPager.removeAllViews();
			mViewPager.destroyDrawingCache();
			mViewPager = null;
		}
		System.gc();
	}
	
	@Override
	protected void initContentView() {
		mViewPager = (PreScalViewPager) findViewById(R.id.preViewPager_viewpager);
		mTvIndicator = (TextView) findViewById(R.id.preViewPager_indicator);
	}
	
	private void setPagerAdapter(int position) {
		// The custom pager builds its own adapter from the context, the URL list and the tap
		// listener.
		mViewPager.setAdapter(this, mData, new OnViewTapListener() {
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});

		mViewPager.setCurrentItem(position);
		// ViewPager does not report onPageSelected when the requested item is already current,
		// such as index 0 on a fresh pager. The label is therefore set here directly.
		setCurrentItem(position);
	}
	
	private void setCurrentItem(int current) {
		int mTotal = mData.size();
		// Positions are 0-based but shown 1-based: position 2 of 5 items gives "3/5".
		mTvIndicator.setText(current + 1 + "/" + mTotal);
	}
	
	@Override
	protected void setEventListeners() {
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int paramInt) {
				// Only selection changes matter here. Scroll progress and state are ignored.
				setCurrentItem(paramInt);
			}

			@Override
			public void onPageScrolled(int paramInt1, float paramFloat,int paramInt2) {
			}

			@Override
			public void onPageScrollStateChanged(int paramInt) {
			}
		});
	}

	@Override
	protected void request() {

	}
	
	@Override
	protected void bindData() {
		mData = getIntent().getExtras().getStringArrayList("data");
		// A missing "index" reads as 0, which opens the first page.
		mCurrentIndex = getIntent().getExtras().getInt("index");
		if (!CommonUtils.isBlank(mData)) {
			setPagerAdapter(mCurrentIndex);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
