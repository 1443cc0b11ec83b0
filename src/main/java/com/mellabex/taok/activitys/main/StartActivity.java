/*
 * Serves as the launch screen and branches on the first-start flag read through CommonUtils. On a
 * first start it shows a four-page ViewPager guide with four dot indicators, and the last page's
 * enter button clears the flag and hands MainActivity.class to startActivityF. Otherwise it hides
 * the pager and posts a delayed message whose handler makes the same startActivityF call after
 * 2000 ms. The pages are built once into mPagerData, which StartPageAdapter serves by position,
 * and onPageSelected maps the page index to its dot.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * APP启动引导界面
 */
public class StartActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private FrescoImageView mBackground;
	private ViewPager mViewPager;
	private LinearLayout mPointLayout;
	private View mPoint1;
	private View mPoint2;
	private View mPoint3;
	private View mPoint4;

	private FrescoImageView mPager01;
	private FrescoImageView mPager02;
	private FrescoImageView mPager03;
	private View mPager05;
	private StartPageAdapter mAdapter;
	private List<View> mPagerData = new ArrayList<View>();

	private FrescoImageView mPage5Bg;
	private FrescoImageView mBtnEnter;

	/**
	 * Overwritten in bindData from CommonUtils before anything reads it; the initial true only
	 * holds until then.
	 */
	private boolean isFirstStart = true;

	/**
	 * Any message starts MainActivity, whatever its what value. Built with no Looper argument, it
	 * is tied to the thread that creates the activity, so handleMessage runs there even though
	 * bindData sends from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startActivityF(StartActivity.this, MainActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message, so leaving the screen during the 2000 ms
		// wait cancels the delayed switch.
		mHandler.removeCallbacksAndMessages(null);
		mPoint1.setBackgroundDrawable(null);
		mPoint1 = null;
		mPoint2.setBackgroundDrawable(null);
		mPoint2 = null;
		mPoint3.setBackgroundDrawable(null);
		mPoint3 = null;
		mPoint4.setBackgroundDrawable(null);
		mPoint4 = null;
		mViewPager.removeAllViews();
		System.gc();
	}

	@Override
	protected void initContentView() {
		mBackground = (FrescoImageView) findViewById(R.id.start_image_bg);
		mViewPager = (ViewPager) findViewById(R.id.start_viewpager);
		mPointLayout = (LinearLayout) findViewById(R.id.start_points_layout);
		mPoint1 = findViewById(R.id.start_p1);
		mPoint2 = findViewById(R.id.start_p2);
		mPoint3 = findViewById(R.id.start_p3);
		mPoint4 = findViewById(R.id.start_p4);

		mBackground.setImageURI(Uri.parse("res:///2130837795"));
	}

	/**
	 * Runs only on a first start. Pages are added in the order guide 1, guide 2, guide 3, enter
	 * page, so page indices 0 to 3 line up with dots mPoint1 to mPoint4 in setPointer.
	 */
	private void initPagers() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mPager01 = getImageView(params, R.drawable.start_guide1);
		mPager02 = getImageView(params, R.drawable.start_guide2);
		mPager03 = getImageView(params, R.drawable.start_guide3);
		mPager05 = getEnterView();

		mPagerData.add(mPager01);
		mPagerData.add(mPager02);
		mPagerData.add(mPager03);
		mPagerData.add(mPager05);

		mAdapter = new StartPageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	private FrescoImageView getImageView(LinearLayout.LayoutParams params, int resourceId) {
		FrescoImageView fiv = new FrescoImageView(this);
		fiv.setLayoutParams(params);
		fiv.setAdjustViewBounds(true);
		fiv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
		fiv.setImageURI(Uri.parse("res:///" + resourceId));
		return fiv;
	}

	private View getEnterView() {
		View mView = mInflater.inflate(R.layout.start_page05, null);
		mPage5Bg = (FrescoImageView) mView.findViewById(R.id.guide_page5_bg);
		mPage5Bg.setImageURI(Uri.parse("res:///2130837799"));

		mBtnEnter = (FrescoImageView) mView.findViewById(R.id.guide_page5_enter);

		mBtnEnter.setImageURI(Uri.parse("res:///2130837800"));

		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before leaving, so the next launch takes the delayed branch
				// in bindData and skips the guide.
				CommonUtils.setIsFirstStart(StartActivity.this, false);
				startActivityF(StartActivity.this, MainActivity.class);
			}
		});
		return mView;
	}

	/**
	 * Resets all four dots first so at most one is selected; an index outside 0 to 3, such as 4,
	 * falls to default and leaves every dot unselected.
	 */
	private void setPointer(int index) {
		clearPointer();
		switch (index) {
		case 0:
			mPoint1.setBackgroundResource(R.drawable.shape_point_select);
			break;
		case 1:
			mPoint2.setBackgroundResource(R.drawable.shape_point_select);
			break;
		case 2:
			mPoint3.setBackgroundResource(R.drawable.shape_point_select);
			break;
		case 3:
			mPoint4.setBackgroundResource(R.drawable.shape_point_select);
			break;
		default:
			break;
		}
	}

	private void clearPointer() {
		mPoint1.setBackgroundResource(R.drawable.shape_point_unselect);
		mPoint2.setBackgroundResource(R.drawable.shape_point_unselect);
		mPoint3.setBackgroundResource(R.drawable.shape_point_unselect);
		mPoint4.setBackgroundResource(R.drawable.shape_point_unselect);
	}

	@Override
	protected void setEventListeners() {

	}

	@Override
	protected void bindData() {
		isFirstStart = CommonUtils.getIsFirstStart(this);

		if (isFirstStart) {
			mViewPager.setVisibility(View.VISIBLE);
			mPointLayout.setVisibility(View.VISIBLE);
			initPagers();
		} else {
			mViewPager.setVisibility(View.GONE);
			// The worker thread only queues the message with a 2000 ms delay and then ends; the
			// wait and the switch happen on the handler's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}).start();
		}
	}

	@Override
	protected void request() {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int selected) {
		this.setPointer(selected);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Serves the prebuilt views in mPagerData instead of creating pages, so each view is its own
	 * page key: instantiateItem adds the stored view and returns it, isViewFromObject compares by
	 * identity, and destroyItem removes that same view so it can be added again later.
	 */
	private class StartPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPagerData == null ? 0 : mPagerData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mPagerData.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mPagerData.get(position), 0);
			return mPagerData.get(position);
		}
	}
}
