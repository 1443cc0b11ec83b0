/*
 * Shows the square feed: an optional banner carousel as a list header above a paged,
 * pull-to-refresh list of messages. A refresh starts two separate requests, one for the banner ads
 * and one for page 0 of the messages. Each request sets its own flag and posts message 2 to
 * UiHandler, and the header and list are rebuilt only once both flags are true, whatever order the
 * responses come in. Loading more appends the next page to mDatas and redraws the list directly.
 * Failures fall back to the no-data placeholder.
 */
package com.mellabex.taok.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.SquarePersonMsgListAdapter;
import com.mellabex.taok.base.BaseFragment;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.PersonMessageBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.money.AdInfoProtocol;
import com.mellabex.taok.protocols.square.SquareProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;
import com.mellabex.taok.widgets.viewpager.LooperLayout;
import com.mellabex.taok.widgets.viewpager.LooperViewPager;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends BaseFragment {

	private TopBar mTopBar;
    private PullToRefreshListView mMessageList;
    private NoDataWebview mNoDataView;
    
    private SquarePersonMsgListAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	
	private SquareProtocol mSquareProtocol;
	private AdInfoProtocol mAdProtocol;
	
	private LooperLayout mHeaderLooper;
	private View mHeaderView;

	/**
	 * Banner ads and their image URLs. They are kept as parallel lists, so a carousel position
	 * indexes both.
	 */
	private List<AdInfo> mLunboData = new ArrayList<AdInfo>();
	private List<String> mLunboUrls = new ArrayList<String>();
	
	private Boolean isNoDataViewOperating = false;
	
	/**
	 * Messages loaded so far. Page 0 replaces the list and later pages append to it.
	 */
	private List<PersonMessageBean> mDatas = new ArrayList<PersonMessageBean>();
	
	/**
	 * Set when the banner request ends and when page 0 or 1 of the messages returns. Both must be
	 * true before UiHandler redraws.
	 */
	private boolean requestAdFlag = false;
	private boolean requestMsgFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (mContentView != null) {
			mContentView.setTag(false);	//非第一次加载 not first
		}else {
			mContentView = inflater.inflate(R.layout.fragment_square, container, false);
			mContentView.setTag(true);  //第一次加载
		}
		mSquareProtocol = new SquareProtocol();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findView(R.id.square_topBar);
		mMessageList = (PullToRefreshListView) findView(R.id.square_list);
		
		ViewUtils.configSquareListView(mMessageList.getListView());
		
		mNoDataView = (NoDataWebview) findView(R.id.nodata_view);
		
		initHeaderView();
		
		setHeaderWidth();
		
	}
	
	private void initHeaderView() {
		mHeaderView = mInflater.inflate(R.layout.view_header_square, null);
		mHeaderLooper = (LooperLayout) mHeaderView.findViewById(R.id.square_looperLayout);
	}
	
	private void setHeaderWidth() {
		// The carousel height is one fifth of the screen width. For example, a width of 1080 px
		// gives 216 px.
		int mLunboHeight = (int)(mScreenWidth*0.2);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLunboHeight);
		mHeaderLooper.setLayoutParams(mParams);
	}
	
	private void setHeader(){
		// Captures the current ad list so a click indexes the same list that fed the carousel,
		// even if mLunboData is replaced later.
		final List<AdInfo> mShownData = mLunboData;
		// The header is added only when both lists are non-empty and removed otherwise. The count
		// checks stop it from being added twice or removed when absent.
		if (!isBlank(mLunboData) && !isBlank(mLunboUrls)) {	
			mHeaderLooper.setPagerAdapter(mActivity, mLunboUrls,mApplication.getUnveralImageOptions(R.drawable.money_default_img), 
					new LooperViewPager.OnPagerClickListener() {
				@Override
				public void onPagerClick(View v, int position, String url) {
					jumpToAdDetail(mActivity, mShownData.get(position));
				}
			});
			mHeaderLooper.setIndicatorGravity(mActivity, 1);
			mHeaderLooper.startPlay();
			if (mMessageList.getListView().getHeaderViewsCount() == 0) {
				mMessageList.getListView().addHeaderView(mHeaderView);
			}
		}else {
			if (mMessageList.getListView().getHeaderViewsCount() != 0) {
				mMessageList.getListView().removeHeaderView(mHeaderView);
			}
		}
	}
	
	private boolean isBlank(List list){
		return (list==null || list.size()==0)?true:false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on resume only when the square tab (index 1) is current and another screen has
		// marked it stale. The flag is then cleared, so the next resume does not refresh again.
		if (mApplication.currentPageIndex == 1 && mApplication.isSquareNeedRefresh) {
			mLoadingDialog = showLoadingDialog(mLoadingDialog);
			refreshSquareData();
			mApplication.isSquareNeedRefresh = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mMessageList != null) {
			// Ends any pull indicator that is still showing, so it is not left spinning while the
			// page is paused.
			mMessageList.refreshComplete();
		}
	}
	@Override
	protected void setEventListeners() {
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				
			}
		});
		
		mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View v) {
				// Later taps are ignored until a message-list callback clears the flag.
				if (!isNoDataViewOperating) {
					isNoDataViewOperating = true;
					mLoadingDialog = showLoadingDialog(mLoadingDialog);
					refreshSquareData();
				}
			}
		});		
		mMessageList.setHeaderShown(true);
		mMessageList.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
			@Override
			public void onRefresh() {
				refreshSquareData();
			}
		});
		
		mMessageList.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				if (mDatas != null && mDatas.size()>0) {
					// Works out the next page from the number of messages held, assuming 10 per
					// page. For example, 20 loaded messages gives page 3.
					updateMsgList(mDatas.size()/10+1);
				}
			}
		});		
	}
	@Override
	protected void bindData() {
		// The ad protocol is made here, before the first refresh, because getAdVerImags depends on
		// it.
		mAdProtocol = new AdInfoProtocol();
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		refreshSquareData();
	}
	/***
	 * 首次加载或刷新
	 */
	private void refreshSquareData(){
		// Both flags are reset before the two requests start, so the redraw waits for the new
		// responses.
		requestAdFlag = false;
		requestMsgFlag = false;
		getAdVerImags();
		updateMsgList(0);
	}
	/***
	 * 广场列表
	 * @param page
	 */
	private void updateMsgList(final int page){
		// The page number is sent as a string, next to a fixed "0" argument.
		mSquareProtocol.requestData(mActivity, "/square/list", mSquareProtocol.getSquareListParams(mActivity,String.valueOf(0),String.valueOf(page)), 
			new ProtocolAbs.OnRespnseListener() {
				@Override
				public void onResponse(boolean isSuccess, String result) {
					isNoDataViewOperating = false;
					hideLoadingDialog();
					if (isSuccess) {
						RtnListBean<PersonMessageBean> mRtnSquareListBean = mSquareProtocol.getSquareList(result);
						List<PersonMessageBean> mTempListData = mRtnSquareListBean.getList();
						// A null list is treated as empty, so the size checks below cannot fail.
						if (mTempListData == null) {
							mTempListData = new ArrayList<PersonMessageBean>();
						}
						if (page == 0) {
							mDatas = mTempListData;
							mMessageList.refreshComplete();
						}else {
							mDatas.addAll(mTempListData);
							mMessageList.loadComplete();
						}
						if (mDatas.size() > 0) {
							// The footer is shown only while fewer messages are held than the
							// server total. For example, 10 of 25 shows it, and 25 of 25 hides it.
							if (mDatas.size() < mRtnSquareListBean.getTotalNum()) {
								mMessageList.setFooterShown(true);	
							}else {
								mMessageList.setFooterShown(false);
							}
							mNoDataView.setVisibility(View.GONE);
						}else {
							mNoDataView.setVisibility(View.VISIBLE);
							//初始页展示无消息为空
						}
						
						// Pages above 1 are drawn at once. Pages 0 and 1 go through the handler,
						// which also waits for the banner request and scrolls back to the top.
						if (page > 1) {
							setMsgList(page);
						}else {
							requestMsgFlag = true;
							UiHandler.sendEmptyMessage(2);
						}
					}else {
						CommonUtils.OnOtherErrorWebviewSet(mActivity.getResources(),mNoDataView);
						// Ends whichever indicator the page started. For page 0 it shows the
						// placeholder when no messages are held.
						refreshUpdataStatus(page,mMessageList);
						Toast.makeText(mActivity, mSquareProtocol.getResaultMsg(result), 2000).show();
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					CommonUtils.OnErrorWebviewSet(mActivity.getResources(),mNoDataView,error);
					isNoDataViewOperating = false;
					hideLoadingDialog(mLoadingDialog);
					refreshUpdataStatus(page,mMessageList);
					// connection errors carry no response body
					if (error.networkResponse != null && error.networkResponse.data != null) {
						String errMsg = new String(error.networkResponse.data);
						Toast.makeText(mActivity, errMsg, 2000).show();
					}
				}
			});
	}
	
	private void setMsgList(int page){
		if (mAdapter == null) {
			// The adapter is created once and given the handler and list view. Later calls only
			// pass it the current mDatas.
			mAdapter = new SquarePersonMsgListAdapter(mActivity, mDatas,0, UiHandler,mMessageList);
			mMessageList.setAdapter(mAdapter);
		}else {
			mAdapter.updateListView(mDatas);
		}
		if (page == 0) {
			// After a full refresh the list scrolls back to its first row.
			mMessageList.getListView().setSelection(0);//滚动到指定位置
		}
	}
	/***
	 * 获取头
	 */
	private void getAdVerImags() {
		mAdProtocol.requestData(mActivity, mAdProtocol.getURL(2), null, 
				new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean isSuccess, String result) {
						if (isSuccess) {
							// When parsing returns null the ad list becomes null and setHeader
							// removes the banner. The old URL list is left as it was.
							List<AdInfo> mTempData = mAdProtocol.parse(result);
							if (mTempData!=null) {
								mLunboData = mTempData;
								mLunboUrls = CommonUtils.getStringList(mLunboData);
							}else {
								mLunboData = null;
							}
						}
						// The flag is set on both success and failure, so a failed banner request
						// never holds back the message list.
						requestAdFlag = true;
						UiHandler.sendEmptyMessage(2);
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						// Network errors also count as finished, so the list still draws without a
						// banner.
						requestAdFlag = true;
						UiHandler.sendEmptyMessage(2);
					}
				});
	}
	/***
	 * 刷新上拉、下拉状态
	 * @param mPage
	 * @param mList
	 */
	private void refreshUpdataStatus(int mPage,PullToRefreshListView mList){
		// Page 0 is a pull-down refresh. Any other page is a load-more.
		if (mPage == 0) {//下拉刷新
			mList.refreshComplete();
			if (mDatas == null || mDatas.size()<=0) {
				mNoDataView.setVisibility(View.VISIBLE);
			}
		}else {//上拉加载
			mList.loadComplete();
		}
	}
	
	private void hideLoadingDialog(){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	private Handler UiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	
				mNoDataView.setVisibility(View.VISIBLE);
				break;
			case 2://banner刷新
				// Runs only after both requests have reported back. Whichever response arrives
				// first posts a message that does nothing.
				if (requestAdFlag && requestMsgFlag) {
					setHeader();
					setMsgList(0);
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage also run.
			return false;
		}
	});
}
