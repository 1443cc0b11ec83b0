/*
 * Shows one horizontally scrolling row of grid items, sized so that a chosen number of items, 2.5
 * by default, span the screen width. The inflated layout wraps a GridView in a
 * HorizontalScrollView. setAdapter gives the grid one column per item, a fixed column width and a
 * total width covering all items, so the outer view does the scrolling. Screen metrics come from
 * the Activity on first use and are then cached.
 */
package com.mellabex.taok.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.mellabex.taok.R;

public class HorizontalScrollGridView extends LinearLayout{

	private int mPerItemWidth = 0;
	
	private int mPaddingHorizontal = 20;
	
	private static final int DEFAULT_PADDING_HORIZONTAL = 20;
	
	private static final float DEFAULT_NUM_IN_SCREEN = 2.5f;
	
	private float mNumsInScreen = DEFAULT_NUM_IN_SCREEN;
	
	private Context mContext;

	private GridView mGridView;

	private LayoutInflater mInflater;
	
	private HorizontalScrollView mHorizontalScrollView;
	
	private View mContentView;// View： mHorizontalScrollView 以及其子视图
	
	private DisplayMetrics dm;// 使用Activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 获取到当前的 DisplayMetrics 对象，包含屏幕的大小参数
	
	public HorizontalScrollGridView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onCreateView();
	}

	private void onCreateView() {
		// Inflating without a root drops the layout root's own params, so the content is given
		// match-parent size when it is added below.
		mContentView = mInflater.inflate(R.layout.view_horizontal_scroller,
				null);
		mHorizontalScrollView = (HorizontalScrollView) mContentView.findViewById(R.id.mHorizontalScrollView);
		mGridView = (GridView) mContentView.findViewById(R.id.mHorizontalScrollGridView);
		addView(mContentView, new LinearLayout.LayoutParams(-1, -1));
	}
	
	/**
	 * 设置左右边界空隙（dp）
	 * @param paddingLeft
	 */
	public void setPaddingLeft(Activity activity, int paddingLeft) {
		// Converts dp to pixels with the screen density and uses the result for both side margins,
		// so 10dp at density 3 gives 30px on each side. The scroll view's parent must be a
		// LinearLayout for the cast.
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		float density = outMetrics.density;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHorizontalScrollView.getLayoutParams();
		params.leftMargin = (int) (paddingLeft * density);
		params.rightMargin = (int) (paddingLeft * density);
		mHorizontalScrollView.setLayoutParams(params);
	}
	
	/**
	 * 计算设置水平间距倍数
	 * @param num
	 * @return
	 */
	private int getPaddingNums(float num){
		// Counts the gaps inside one screen width. A whole count n gives n - 1, and a fractional
		// count gives its integer part, since the partly shown item also has a gap before it. For
		// 2.5 the text .5 parses to 0.5, giving 2; for 3.0 the text .0 also gives 2.
		int paddingNums;
		String str = num + "";
		if(str.contains(".")){
			str = str.substring(str.indexOf("."));
			Double temp = Double.parseDouble(str);
			paddingNums = (temp > 0) ? (int) num : ((int) num - 1);
		}else{
			paddingNums = (int) num - 1;
		}
		return paddingNums;
	}
	
	private void setGridViewParam(Activity activity, int dataLength, float nums){
		// Metrics are measured once, and later calls reuse the first width.
		if(dm == null){
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		// A count of zero or less keeps the stored count.
		if(nums > 0){
			mNumsInScreen = nums;
		}
		float mScreenWidth = dm.widthPixels;
		int paddingNums = getPaddingNums(mNumsInScreen); // 默认2.5个item在一个屏幕满宽度的情况下
		
		//设置gridview显示条目项的宽度（像素）
		mPerItemWidth = (int) ((mScreenWidth - paddingNums * mPaddingHorizontal) / mNumsInScreen);
		
		// Example at 1080px with 2.5 per screen: item width is (1080 - 2 * 20) / 2.5 = 416, and
		// five items give (416 + 20) * 5 - 20 = 2160. These widths use the gap set by
		// setPaddingHorizontal, 20px by default.
		int mTotalWidth = (mPerItemWidth + mPaddingHorizontal) * dataLength - mPaddingHorizontal;// gridview总宽度 = 条目项宽*数据个数 - 最后一项无水平padding
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mTotalWidth,  LinearLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(layoutParams);
		
		mGridView.setColumnWidth(mPerItemWidth);// 每个格的宽度（像素）
	}
	
	private void setGridViewConfig(Activity activity, int dataLength){
		// Keeps the current count, which is 2.5 unless setNumsInScreen changed it.
		setGridViewParam(activity, dataLength, 0);
		mGridView.setHorizontalSpacing(mPaddingHorizontal); // 水平padding
		// NO_STRETCH keeps columns at the computed width, and one column per item puts every item
		// in a single row.
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(dataLength); // 列数为数据 数据长度
	}
	
	/**
	 * 设置适配器，并按数据个数配置列数
	 * @param adapter
	 */
	public void setAdapter(Activity activity, ListAdapter adapter, int dataLength){
		if(adapter != null){
			setGridViewConfig(activity, dataLength);
			mGridView.setAdapter(adapter);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(listener != null){
			mGridView.setOnItemClickListener(listener);
		}
	}
	
	/**
	 * Spacing changes at once, but item and total widths use the new gap only when setAdapter or
	 * setNumsInScreen runs afterwards.
	 */
	public void setPaddingHorizontal(int paddingHorizontal){
		mPaddingHorizontal = paddingHorizontal;
		mGridView.setHorizontalSpacing(paddingHorizontal);
	}
	
	/**
	 * 设置多少个条目占满一个屏幕的满宽度
	 * 如2.5个条目时，则保证是第3个条目出现一半
	 * @param activity
	 */
	public void setNumsInScreen(Activity activity, float numsInScreen, int dataLen){
		if(activity == null || numsInScreen <= 0){
			return;
		}
		// Stores the count and resizes the grid for dataLen items; the column count stays as
		// setAdapter set it.
		setGridViewParam(activity, dataLen, numsInScreen);
	}
	
	public int getItemWidth(Activity activity){
		if(dm == null){
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		float mScreenWidth = dm.widthPixels;
		int paddingNums = getPaddingNums(mNumsInScreen);
		// Same width formula as setGridViewParam, without changing the layout.
		int mItemWidth = (int) ((mScreenWidth - paddingNums * mPaddingHorizontal) / mNumsInScreen);
		return mItemWidth;
	}
	
}
