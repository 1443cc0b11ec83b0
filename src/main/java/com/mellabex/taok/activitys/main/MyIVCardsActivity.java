/*
 * Shows the user's membership cards as a paged list loaded from "/my/cardList" ten at a time, with
 * pull-to-refresh reloading page 0 and load-more appending. The "FROM" extra decides the mode. In
 * "FromMyFragment" mode the alternate top bar is shown and a tap opens the card's detail screen.
 * Otherwise taps toggle selection in mCheckedData, seeded from the caller's "DATA" list, and the
 * right top-bar button sends that selection back as the result. All list, adapter, footer and
 * no-data updates go through updateCoupons.
 */
package com.mellabex.taok.activitys.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.CardOrCouponDetailActivity;
import com.mellabex.taok.adapters.MyCardsAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.WelfareProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的会员卡
 */
@SuppressLint("NewApi")
public class MyIVCardsActivity extends BaseActivity {

	/**
	 * mTopBar belongs to pick mode, where left closes and right returns the selection; mMyTopBar
	 * only closes and shows in "FromMyFragment" mode.
	 */
	TopBar mTopBar,mMyTopBar;
	PullToRefreshListView mPullToRefresh;
	ListView mListView;

	WelfareProtocol mWelfareProtocol;
	MyCardsAdapter mAdapter;

	private LoadingDialog mLoadingDialog;
	private NoDataWebview mNoDataView;
	/**
	 * Set when the no-data image starts a reload and cleared by both callbacks, so extra taps
	 * meanwhile are ignored.
	 */
	private Boolean isNoDataViewOperating = false;
	/**
	 * Accumulates loaded pages: replaced on page 0, appended otherwise; its size sets the next
	 * load-more page.
	 */
	List<PrefBean> mListData = new ArrayList<PrefBean>();
	/**
	 * Result list for the caller; may become null if "DATA" is absent from the extras, hence the
	 * null checks where it is read.
	 */
	ArrayList<PrefBean> mCheckedData = new ArrayList<PrefBean>();
	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cards_list);
		mWelfareProtocol = new WelfareProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.cardList_topBar);
		mMyTopBar = (TopBar) findViewById(R.id.my_cardList_topBar);
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.cardList_listView);
		mListView = mPullToRefresh.getListView();
		ViewUtils.configListView(mListView);
		mNoDataView = (NoDataWebview) findViewById(R.id.nodata_view);
		if ("FromMyFragment".equals(getIntent().getStringExtra("FROM"))){
			mTopBar.setVisibility(View.GONE);
			mMyTopBar.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				// At least one card must be chosen before the result is set and the screen closes.
				if (mCheckedData == null || mCheckedData.size() < 1) {
					showToast2s(MyIVCardsActivity.this, "至少选择一个会员卡分享");
				} else {
					Intent data = new Intent();
					data.putParcelableArrayListExtra("DATA", mCheckedData);
					setResult(Activity.RESULT_OK, data);
					finishA();
				}
			}
		});
		//我的个体，直接返回
		mMyTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});

		mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View v) {
				if (!isNoDataViewOperating) {
					isNoDataViewOperating = true;
					mLoadingDialog = showLoadingDialog(mLoadingDialog);
					updateCoupons(0);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Detail mode sends FROM 2 to mark a membership card, plus the item id, under
				// request code 1.
				if("FromMyFragment".equals(getIntent().getStringExtra("FROM"))){
					Intent in=new Intent(MyIVCardsActivity.this,CardOrCouponDetailActivity.class);
					//区分为会员卡详情界面
					in.putExtra("FROM", 2);
					in.putExtra("ID", ((PrefBean) mAdapter.getData().get(position)).getId());
					GoTo(in, 1);
				}else{
					// FLAG 1 allows a single card; any other value allows ten.
					if (isFromReward()) {
						setItemChecked(position, 1);
					} else {
						setItemChecked(position, 10);
					}
				}
			} 
		});
		mPullToRefresh.setHeaderShown(true);
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {

			@Override
			public void onRefresh() {
				mPullToRefresh.setFooterShown(true);
				updateCoupons(0);
			}
		});
		mPullToRefresh.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {

			@Override
			public void onLoad() {
				// With 15 cards loaded this requests page 15 / 10 + 1 = 2.
				updateCoupons(mListData.size() / 10 + 1);
			}
		});
	}

	@Override
	protected void bindData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			mCheckedData = bundle.getParcelableArrayList("DATA");
		}
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		updateCoupons(0);
	}

	/**
	 * Ignores rows that are out of date or used. Checked rows are unchecked and removed at the
	 * index from CommonUtils.contains. Unchecked rows are refused at the limit or when the
	 * selection is null; otherwise they are marked and added if missing. With a limit of 10 and
	 * ten cards chosen, an eleventh tap only shows the toast. The adapter is refreshed after any
	 * change to an eligible row.
	 */
	public void setItemChecked(int position, int maxCount) {
		if (mListData.get(position).getHasOutDate() == 0&& mListData.get(position).getHasUsed() == 0) {
			if (mListData.get(position).isHasChecked()) { // 当前项已选中
				int index = CommonUtils.contains(mCheckedData,mListData.get(position));
				if (index > -1) {
					mListData.get(position).setHasChecked(false);
					mCheckedData.remove(index);
				}
			} else {
				if (mCheckedData == null|| mCheckedData.size() >= maxCount) { // 当期数量超过限制
					if (maxCount == 10) {
						showToast2s(this, "单次发布最多可添加10张会员卡");
					}
					if (maxCount == 1) {
						showToast2s(this, "最多允许选择1张会员卡");
					}
				} else {
					mListData.get(position).setHasChecked(true);
					int index = CommonUtils.contains(mCheckedData,mListData.get(position));
					if (index == -1) {
						mCheckedData.add(mListData.get(position));
					}
				}
			}
			mAdapter.updateListView(mListData);
		}
	}


	/**
	 * Despite the name, this loads cards; page and the fixed size "10" go into the request
	 * parameters.
	 */
	void updateCoupons(final int page) {
		mWelfareProtocol.requestData(getActivity(), "/my/cardList", mWelfareProtocol.getMyCardListParams(getActivity(), String.valueOf(page), "10"), new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean success, String result) {
				// The guard and loading dialog are cleared whether or not the reply reports
				// success.
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				if(success){
					RtnListBean<PrefBean> mRtnPrefbean = mWelfareProtocol.getMyCardList(result);
					List<PrefBean> mTempListData = mRtnPrefbean.getList();
					if(mTempListData==null) mTempListData = new ArrayList<PrefBean>();
					
					// Page 0 replaces the list and ends the refresh; other pages append and end
					// the load.
					if(page==0){
						mListData = mTempListData;
						mPullToRefresh.refreshComplete();
					}else{
						mListData.addAll(mTempListData);
						mPullToRefresh.loadComplete();
					}
					
					// Selection merging is skipped in detail mode, which keeps no selection.
					if(!"FromMyFragment".equals(getIntent().getStringExtra("FROM"))){
						CommonUtils.mergeSelected(mCheckedData, mListData);
					}
					if (mListData.size() > 0) {
						// The footer remains only while loaded items are fewer than getTotalNum.
						if (mListData.size() < mRtnPrefbean.getTotalNum()) {
							mPullToRefresh.setFooterShown(true);
						} else {
							mPullToRefresh.setFooterShown(false);
						}
						mNoDataView.setVisibility(View.GONE);
					} else {
						// With no cards the no-data view appears with its image click disabled.
						mNoDataView.setImgClickEnable(false);
						mNoDataView.setDes(getResources().getString(R.string.empty_cards_or_coupons_info));
						mNoDataView.setVisibility(View.VISIBLE);
					}
					
					// First success creates the adapter; later ones only update it.
					if (mAdapter == null) {
						mAdapter = new MyCardsAdapter(getActivity(), mListData);
						mPullToRefresh.setAdapter(mAdapter);
					} else {
						mAdapter.updateListView(mListData);
					}					
				}else{
					// The server message in result is toasted after the error view is set up.
					CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
					refreshUpdataStatus(page, mPullToRefresh);
					showToastShort(getActivity(), mWelfareProtocol.getResaultMsg(result));					
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError error) {
				CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				refreshUpdataStatus(page, mPullToRefresh);
				// 无网络等错误时没有响应体
				if (error.networkResponse != null && error.networkResponse.data != null) {
					showToastShort(getActivity(), new String( error.networkResponse.data));
				}
			}
		});
	}

	@Override
	protected void refreshUpdataStatus(int mPage, PullToRefreshListView mList) {
		super.refreshUpdataStatus(mPage, mList);
		// On a failed page-0 load with an empty list, the no-data view is kept visible.
		if(mPage==0&&(mListData==null||mListData.size()<=0)) {
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	boolean isFromReward() {
		boolean mFromReward = false;
		Bundle bundle = getIntent().getExtras();
		// A missing FLAG reads as 0, so the default is the ten-card limit.
		if (bundle != null && bundle.getInt("FLAG") == 1) {
			mFromReward = true;
		}
		return mFromReward;
	}

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the no-data view is released here; the top bars are left as they are.
		mNoDataView.clearMemory();
	}
}
