/*
 * Shows a pull-to-refresh list of cash-snatch entries that are built locally rather than fetched,
 * since request does nothing. bindData creates the list and the adapter, and both listeners set in
 * setEventListeners rely on them. A pull-down refresh replaces the list with a fresh batch of ten
 * entries. A load at the bottom appends another ten.
 */
package com.mellabex.taok.activitys.square;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mellabex.taok.R;
import com.mellabex.taok.adapters.CashSnatchListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.CashSnatchBean;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 抢现金活动详情
 */
public class CashSnatchDetailsActivity extends BaseActivity {
	private TopBar mTopBar;
	private PullToRefreshListView mCashSnatchDetailList;
	/**
	 * The current backing list. Refresh replaces it, load grows it, and both then hand it to the
	 * adapter.
	 */
	private ArrayList<CashSnatchBean> mDatas;
	private CashSnatchListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cash_snatch_details);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.cash_snatch_topBar);
		mCashSnatchDetailList = (PullToRefreshListView) findViewById(R.id.cash_snatch_list);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mCashSnatchDetailList.setHeaderShown(true);
		mCashSnatchDetailList.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
			@Override
			public void onRefresh() {
				// The indicator is ended at once because the new data is generated synchronously
				// on the spot.
				mCashSnatchDetailList.refreshComplete();
				mDatas = getData();
				mAdapter.updateListView(mDatas);
			}
		});
		mCashSnatchDetailList.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				mCashSnatchDetailList.loadComplete();
				// Each load appends ten more identical entries, so after two loads the list holds
				// 30.
				mDatas.addAll(getData());
				mAdapter.updateListView(mDatas);
			}
		});
	}

	@Override
	protected void bindData() {
		// mDatas and mAdapter set here are what the refresh and load listeners read.
		mDatas = getData();
		mAdapter = new CashSnatchListAdapter(this, mDatas);
		mCashSnatchDetailList.setAdapter(mAdapter);
	}

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Builds ten beans that all have the same avatar, name, date and amount. The local list
	 * shadows the field, so only the callers change mDatas.
	 */
	private ArrayList<CashSnatchBean> getData() {
		ArrayList<CashSnatchBean> mDatas = new ArrayList<CashSnatchBean>();
		for (int i = 0; i < 10; i++) {
			CashSnatchBean bean = new CashSnatchBean();
			bean.setAvatar("http://img2.imgtn.bdimg.com/it/u=3003875135,1708531975&fm=21&gp=0.jpg");
			bean.setName("小珍珠");
			bean.setDate("06-10 10:16");
			bean.setMoney("1.84元");
			mDatas.add(bean);
		}
		return mDatas;
	}
}
