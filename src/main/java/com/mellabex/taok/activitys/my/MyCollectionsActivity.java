/*
 * Shows the user's collected shops in a swipe-to-refresh list whose rows slide sideways. bindData
 * shows a loading dialog and requests page 0, and the refresh, load-more and empty-view taps all
 * go through updateCollections. Its response callback either replaces or extends mDatas, then sets
 * the footer, the empty view and the adapter. The adapter reports an emptied list back through
 * UiHandler. onSlide keeps at most one row slid open at a time.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.MyCollectionsAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.ShopCollectListProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.SwipePullListView;
import com.mellabex.taok.widgets.view.SwipeSlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：我的收藏Activity
 */
@SuppressLint("NewApi")
public class MyCollectionsActivity extends BaseActivity implements SwipeSlideView.OnSlideListener {

	private TopBar mTopBar;
	
	private SwipePullListView mListView;
	private MyCollectionsAdapter mAdapter;
	
	private SwipeSlideView mLastSlideView;
	
	private NoDataWebview mNoDataView;// 数据为空时显示
	/**
	 * Blocks repeated taps on the empty view while a request is pending; both the response and the
	 * error callback clear it.
	 */
	private Boolean isNoDataViewOperating = false;
	private LoadingDialog mLoadingDialog;
	
	private ShopCollectListProtocol mShopCollectListProtocol;
	/**
	 * On page 0 this list is replaced by the parsed result; on any other page results are
	 * appended. The adapter is handed this reference when it is first created.
	 */
	private List<ShopBean> mDatas = new ArrayList<ShopBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mcollections);
		mShopCollectListProtocol = new ShopCollectListProtocol();
		init();
	}

	@Override
	protected void request() {
		
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.myCollections_topBar);
		mListView = (SwipePullListView) findViewById(R.id.myCollections_listview);
		mNoDataView = (NoDataWebview) findViewById(R.id.nodata_view);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View v) {
				if(!isNoDataViewOperating){
					isNoDataViewOperating = true;
					mLoadingDialog = showLoadingDialog(mLoadingDialog);
					updateCollections(0);
				}
			}
		});
		
		mListView.setOnRefreshListener(new SwipePullListView.OnRefreshListener(){
			@Override
			public void onRefresh(){
				updateCollections(0);
			}
		});
		
		mListView.setOnLoadListener(new SwipePullListView.OnLoadListener(){
			@Override
			public void onLoad(){
				// Next page index from the loaded count: 20 items gives 20/10+1 = 3; 25 items
				// gives 25/10+2 = 4.
				if(mDatas!=null)
					if(mDatas.size()%10!=0)
						updateCollections(mDatas.size()/10 + 2);
					else
						updateCollections(mDatas.size()/10 + 1);
			}
		});
	}

	@Override
	protected void bindData() {
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		updateCollections(0);
	}

	/**
	 * Page 0 means a full refresh and ends the pull-refresh indicator; any other page appends and
	 * ends the load-more indicator.
	 */
	private void updateCollections(final int page){
		mShopCollectListProtocol.requestData(getActivity(), mShopCollectListProtocol.getUrl(), mShopCollectListProtocol.getParams(page), new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean resultCode, String response) {
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				if(resultCode){
					List<ShopBean> mTempList = mShopCollectListProtocol.parse(response);
					// A null parse result is treated as an empty page so the size checks below
					// still work.
					if(mTempList==null) mTempList = new ArrayList<ShopBean>();
					if(page==0){
						mDatas = mTempList;
						mListView.onRefreshComplete();
					}else{
						mDatas.addAll(mTempList);
						mListView.onLoadComplete();
					}
					if(mDatas.size() > 0){
						// Footer stays visible while fewer items are held than the total count
						// kept in ShopCollectListProtocol.mTotalNum.
						if(mDatas.size()<ShopCollectListProtocol.mTotalNum) mListView.setFooterShown(true);
						else mListView.setFooterShown(false);
						mNoDataView.setVisibility(View.GONE);
					}else{
						mNoDataView.setImgClickEnable(false);
						mNoDataView.setDes(getResources().getString(R.string.empty_collections_info));
						mNoDataView.setVisibility(View.VISIBLE);
					}
					// Adapter is built once and given UiHandler so it can report when the list
					// becomes empty; later responses only push the current list into it.
					if(mAdapter==null){
						mAdapter = new MyCollectionsAdapter(getActivity(), mDatas, UiHandler);
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.updateListView(mDatas);
					}
				}else{
					// Server answered but flagged failure: the empty view shows the generic error
					// state, the indicator is stopped and the server message is toasted.
					CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
					refreshUpdataStatus(page,mListView);
					showToastShort(getActivity(), mShopCollectListProtocol.getResaultMsg(response));
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError error) {
				CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
				refreshUpdataStatus(page,mListView);
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				// The raw error body is toasted, decoded with the platform default charset.
				if(error.networkResponse != null && error.networkResponse.data != null){
					showToastShort(getActivity(), new String(error.networkResponse.data));
				}
			}
		});
	}
	
	/*
	 * Handler:接收适配器消息，1 表示列表已空，显示空数据提示
	 */
	Handler UiHandler = new Handler(new Handler.Callback() {
		// What value 1 shows the empty view with image taps disabled; returning false lets
		// Handler's own handleMessage run as well.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mNoDataView.setImgClickEnable(false);
				mNoDataView.setDes(getResources().getString(R.string.empty_collections_info));
				mNoDataView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onSlide(View view, int status) {
		// Collapses the previously opened row when a different row starts sliding.
		if (mLastSlideView != null && mLastSlideView != view) {
			mLastSlideView.shrink();
		}

		// Status 2 marks the row as the one now open, so the next slide on another row can shrink
		// it.
		if (status == 2) {
			mLastSlideView = (SwipeSlideView) view;
		}
	}
	
	/**
	 * Stops whichever indicator matches the page. After a failed refresh with nothing loaded, the
	 * empty view is shown.
	 */
	private void refreshUpdataStatus(int mPage,SwipePullListView mList){
		if(mPage==0){
			mList.onRefreshComplete();
			if(mDatas==null || mDatas.size()<=0){
				mNoDataView.setVisibility(View.VISIBLE);
			}
		}else{
			mList.onLoadComplete();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the empty view's web content when the activity is destroyed.
		mNoDataView.clearMemory(); // 清除webview缓存
	}
	
}
