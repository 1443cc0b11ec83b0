/*
 * Supplies a ListView as the scrollable content of PullToRefreshBase and tells the base when the
 * list is at its top or bottom. The base uses this to decide whether a drag should pull the header
 * or the footer. The ListView is created in initContentView, and it reports its scrolling to the
 * base, which is registered as its scroll listener. The remaining setters pass styling to the
 * header and footer views inherited from the base class.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellabex.taok.widgets.base.PullToRefreshBase;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	
	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initContentView() {
		mContentView = new ListView(getContext());
		configListView();
		mContentView.setOnScrollListener(this);
	}
	
	private void configListView(){
		// 透明的缓存背景色
		mContentView.setCacheColorHint(Color.parseColor("#00000000"));
	}

	public void setAdapter(ListAdapter adapter){
		mContentView.setAdapter(adapter);
	}
	
	public ListView getListView(){
		return mContentView;
	}
	
	public void setDiverHeight(int height){
		mContentView.setDividerHeight(height);
	}
	public void setDiverColor(Drawable divider){
		mContentView.setDivider(divider);
	}
	
	@Override
	protected boolean isTop() {
		View view = mContentView.getChildAt(0);
		// An empty list, with no child views, counts as scrolled to the top.
		if (null == view)
			return true;
		// Otherwise position 0 must be the first visible item, and the first child must not be
		// above the list's top. For example, a child top of -5 against a list top of 0 fails the
		// check.
		return mContentView.getFirstVisiblePosition() == 0 && mContentView.getTop() <= view.getTop();
	}

	@Override
	protected boolean isBottom() {
		// Without a list or an adapter, a pull from the bottom is never allowed.
		if (mContentView == null || mContentView.getAdapter() == null)
			return false;
		// The last item must be visible, so for 10 items the last visible position must be 9. An
		// empty adapter gives -1 on both sides because no child is laid out, so it counts as
		// bottom.
		return mContentView.getLastVisiblePosition() == (mContentView.getAdapter().getCount() - 1);
	}

	/**
	 * 设置头View背景resourceId
	 * 
	 * @param resourceId
	 */
	public void setHeaderBackgroundResource(int resourceId) {
		mHeaderView.setBackgroundResource(resourceId);
	}
	
	public void setHeaderBackgroundDrawable(Drawable drawable){
		mHeaderView.setBackgroundDrawable(drawable);
	}

	public void setHeaderBackgroundColor(int color) {
		mHeaderView.setBackgroundColor(color);
	}

	/**
	 * 设置头View的指示箭头图标资源
	 * 
	 * @param resourceId
	 */
	public void setHeaderArrowResource(int resourceId) {
		mIvHeaderArrow.setImageResource(resourceId);
	}

	public void setHeaderArrowDrawable(Drawable drawable) {
		mIvHeaderArrow.setImageDrawable(drawable);
	}

	public void setHeaderArrowBitmap(Bitmap bitmap) {
		mIvHeaderArrow.setImageBitmap(bitmap);
	}

	public void setHeaderProgressDrawable(Drawable d) {
		mHeaderProgress.setIndeterminateDrawable(d);
	}

	public void setHeaderTitleColor(int color) {
		mTvHeaderTips.setTextColor(color);
	}

	public void setHeaderTitleSize(float size) {
		mTvHeaderTips.setTextSize(size);
	}

	public void setHeaderDateTimeColor(int color) {
		mTvHeaderUpdate.setTextColor(color);
	}

	public void setHeaderDateTimeSize(float size) {
		mTvHeaderUpdate.setTextSize(size);
	}

	/**
	 * 设置底View背景resourceId
	 * 
	 * @param resourceId
	 */
	public void setFooterBackgroundResource(int resourceId) {
		mFooterView.setBackgroundResource(resourceId);
	}
	
	public void setFooterBackgroundDrawable(Drawable drawable){
		mFooterView.setBackgroundDrawable(drawable);
	}

	public void setFooterBackgroundColor(int color) {
		mFooterView.setBackgroundColor(color);
	}

	/**
	 * 设置底View标题
	 * 
	 * @param title
	 */
	public void setFooterTitle(String title) {
		mTvFooterTips.setText(title);
	}

	public void setFooterTitleColor(int color) {
		mTvFooterTips.setTextColor(color);
	}

	public void setFooterTitleSize(float size) {
		mTvFooterTips.setTextSize(size);
	}
	
}
