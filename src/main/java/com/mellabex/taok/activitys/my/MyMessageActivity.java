/*
 * Shows the user's messages in a pull-to-refresh list that loads ten per page from
 * "/my/messageList". bindData, a pull refresh, a tap on the empty view and any return from a
 * started activity all reload page 0 through updateMsgList. Load-more asks for the next page. The
 * response callback replaces or extends mMsgs, compares its size with the total count from
 * RtnListBean to set the footer, and creates or updates the adapter.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.MyMessageListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.MyMessageBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.MyMessageProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @comment 我的消息Activity
 */
public class MyMessageActivity extends BaseActivity {

	private TopBar mTopBar;
	private PullToRefreshListView mMyMsgList;// 我的消息列表
	private NoDataWebview mNoDataView; // 数据为空时显示
	/**
	 * Blocks repeated taps on the empty view while a reload is pending; reset in both callbacks.
	 */
	private Boolean isNoDataViewOperating = false;
	private LoadingDialog mLoadingDialog;
	
	private MyMessageListAdapter mAdapter;
	
	private MyMessageProtocol mMyMessageProtocol;
	/**
	 * Stays null until the first successful response, then is replaced on page 0 and appended to
	 * otherwise.
	 */
	private List<MyMessageBean> mMsgs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		mMyMessageProtocol = new MyMessageProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.my_message_topbar);
		mMyMsgList = (PullToRefreshListView) findViewById(R.id.my_message_list);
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
					updateMsgList(0);
				}
			}
		});
		
		mMyMsgList.setHeaderShown(true);
		mMyMsgList.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
			@Override
			public void onRefresh() {
				updateMsgList(0);
			}
		});
		mMyMsgList.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				// Next page from the count held: 10 messages requests page 2, 25 requests page 3.
				updateMsgList(mMsgs.size()/10 + 1);
			}
		});
	}

	@Override
	protected void bindData() {
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		updateMsgList(0);
	}

	private void updateMsgList(final int page){
		// Page number and page size "10" are sent as strings.
		mMyMessageProtocol.requestData(getActivity(), "/my/messageList", mMyMessageProtocol.getMsgListParams(getActivity(), String.valueOf(page), "10"), new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean resultCode, String response) {
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				if(resultCode){
					// The wrapper carries both the page's items and the total count used for the
					// footer below.
					RtnListBean<MyMessageBean> mRtnMsgListBean = mMyMessageProtocol.getMsgList(response);
					List<MyMessageBean> mTempListData = mRtnMsgListBean.getList();
					if(mTempListData==null) mTempListData = new ArrayList<MyMessageBean>();
					if(page==0){
						mMsgs = mTempListData;
						mMyMsgList.refreshComplete();
					}else{
						mMsgs.addAll(mTempListData);
						mMyMsgList.loadComplete();
					}
					// Footer shows while fewer messages are held than the total; with none, the
					// empty view shows with image taps disabled.
					if(mMsgs.size() > 0){
						if(mMsgs.size()<mRtnMsgListBean.getTotalNum()) mMyMsgList.setFooterShown(true);
						else mMyMsgList.setFooterShown(false);
						mNoDataView.setVisibility(View.GONE);
					}else{
						mNoDataView.setImgClickEnable(false);
						mNoDataView.setDes(getResources().getString(R.string.empty_msgs_info));
						mNoDataView.setVisibility(View.VISIBLE);
					}
					// Adapter is built once with the list view itself; later responses only pass
					// it the current list.
					if(mAdapter==null){
						mAdapter = new MyMessageListAdapter(MyMessageActivity.this, mMsgs, mMyMsgList);
						mMyMsgList.setAdapter(mAdapter);
					}else{
						mAdapter.updateListView(mMsgs);
					}
				}else{
					// Server answered but flagged failure: generic error state, stop the
					// indicator, toast the server message.
					CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
					refreshUpdataStatus(page,mMyMsgList);
					showToastShort(getActivity(), mMyMessageProtocol.getResaultMsg(response));
				}
			}
		},new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError error) {
				CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				refreshUpdataStatus(page,mMyMsgList);
				// The raw error body is toasted, decoded with the platform default charset.
				if(error.networkResponse != null && error.networkResponse.data != null){
					showToastShort(getActivity(), new String(error.networkResponse.data));
				}
			}
		});
	}

	@Override
	protected void refreshUpdataStatus(int mPage,PullToRefreshListView mList){
		super.refreshUpdataStatus(mPage, mList);
		if(mPage==0){
			if(mMsgs==null || mMsgs.size()<=0){
				mNoDataView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void request() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads page 0 whenever a started activity returns, whatever its request or result code.
		updateMsgList(0);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the empty view's web content on destroy.
		mNoDataView.clearMemory(); // 清除webview缓存
	}
	
}
