/*
 * Lists the user's favorited square messages in a pull-to-refresh list, fed by SquareProtocol's
 * "/my/favoriteList" request. The first page is requested when data is bound, on pull-down, and on
 * a tap of the empty-state image; later pages are requested on load-more. Every request goes
 * through updateMsgList, whose callbacks rebuild mDatas, toggle the load-more footer and switch
 * between the list and NoDataWebview. mDatas is shared by the page arithmetic, the adapter and the
 * empty-state checks. The single adapter is created on the first successful response and only
 * updated after that.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.SquarePersonMsgListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PersonMessageBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.square.SquareProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SquareFavListActivity extends BaseActivity {
    private LoadingDialog mLoadingDialog;

    private TopBar mTopBar;
    private PullToRefreshListView mMessageList;
    private NoDataWebview mNoDataView;

    private SquareProtocol mSquareProtocol;
    private SquarePersonMsgListAdapter mAdapter;

    /**
     * Set when a tap on the empty-state image starts a request, and cleared in both the response
     * and error callbacks, so repeated taps cannot stack overlapping reloads; pull-down and
     * load-more requests do not check it.
     */
    private Boolean isNoDataViewOperating = false;
    /**
     * Current list contents: a page-0 response replaces it with a new list object and later pages
     * append to it, so its size also decides the next page number.
     */
    private List<PersonMessageBean> mDatas = new ArrayList<PersonMessageBean>();

    // Shows the empty-favorites view when the adapter reports the list became empty
    private Handler UiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Uses the same description and unclickable image as an empty response in
                // updateMsgList, so both routes to an empty list look the same.
                case 1:
                    mNoDataView.setImgClickEnable(false);
                    mNoDataView.setDes(getResources().getString(R.string.empty_favor_info));
                    mNoDataView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, as
            // Handler.Callback defines; this Handler does not override it, so nothing more
            // happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_fav_list);

        // Must exist before any updateMsgList call, because every request and every parse of a
        // response goes through this instance.
        mSquareProtocol = new SquareProtocol();
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.square_topBar);
        mMessageList = (PullToRefreshListView) findViewById(R.id.square_msg_list);
        ViewUtils.configSquareListView(mMessageList.getListView());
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
                if (!isNoDataViewOperating) {
                    isNoDataViewOperating = true;
                    mLoadingDialog = showLoadingDialog(mLoadingDialog);
                    updateMsgList(0);
                }
            }
        });

        mMessageList.setHeaderShown(true);
        mMessageList.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
            @Override
            public void onRefresh() {
                updateMsgList(0);
            }
        });
        mMessageList.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mDatas != null && mDatas.size() > 0) {
                    // Next page is the loaded count divided by 10 with integer division, plus one:
                    // with 10 items loaded it asks for page 2, and with 25 items for page 3.
                    // Nothing is requested while the list is empty.
                    updateMsgList(mDatas.size() / 10 + 1);
                }
            }
        });
    }

    @Override
    protected void bindData() {
        // The dialog stays up until the response or error callback of this first-page request
        // hides it.
        mLoadingDialog = showLoadingDialog(mLoadingDialog);
        updateMsgList(0);
    }


    /**
     * Page 0 means a fresh load that replaces the list, and any other value appends; the page is
     * sent to the server as a string parameter.
     */
    private void updateMsgList(final int page) {
        mSquareProtocol.requestData(getActivity(), "/my/favoriteList", mSquareProtocol.getMyFavSquareListParams(getActivity(), page + ""), new ProtocolAbs.OnRespnseListener() {
            @Override
            public void onResponse(boolean success, String result) {
                // Cleared first so that the empty-state image can start a retry again whatever the
                // outcome of this request.
                isNoDataViewOperating = false;
                hideLoadingDialog(mLoadingDialog);
                if (success) {
                    RtnListBean<PersonMessageBean> mRtnSquareListBean = mSquareProtocol.getSquareList(result);
                    List<PersonMessageBean> mTempListData = mRtnSquareListBean.getList();
                    // A missing list is treated as an empty page, so the addAll and size checks
                    // below never see null.
                    if (mTempListData == null) {
                        mTempListData = new ArrayList<PersonMessageBean>();
                    }

                    if (page == 0) {
                        mDatas = mTempListData;
                        mMessageList.refreshComplete();
                    } else {
                        mDatas.addAll(mTempListData);
                        mMessageList.loadComplete();
                    }
                    if (mDatas.size() > 0) {
                        // The load-more footer stays only while fewer items are held than the
                        // server's total: 10 held of 25 keeps it, and 25 of 25 hides it.
                        if (mDatas.size() < mRtnSquareListBean.getTotalNum()) {
                            mMessageList.setFooterShown(true);
                        } else {
                            mMessageList.setFooterShown(false);
                        }
                        mNoDataView.setVisibility(View.GONE);
                    } else {
                        mNoDataView.setImgClickEnable(false);
                        mNoDataView.setDes(getResources().getString(R.string.empty_favor_info));
                        mNoDataView.setVisibility(View.VISIBLE);
                    }

                    // Built once around mDatas. Later responses pass the current list through
                    // updateListView, because a page-0 response assigns a new list object to
                    // mDatas and the adapter would otherwise keep the old one.
                    if (mAdapter == null) {
                        mAdapter = new SquarePersonMsgListAdapter(getActivity(), mDatas, 1, UiHandler, mMessageList);
                        mMessageList.setAdapter(mAdapter);
                    } else {
                        mAdapter.updateListView(mDatas);
                    }
                } else {
                    // Server-reported failure: the empty view gets the other-error setup, the
                    // refresh or load indicator is reset, and the server's message is shown as a
                    // toast.
                    CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
                    refreshUpdataStatus(page, mMessageList);
                    showToast2s(getActivity(), mSquareProtocol.getResaultMsg(result));
                }
            }
        }, new ProtocolAbs.OnErrorListener() {
            @Override
            public void onError(VolleyError error) {
                CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
                isNoDataViewOperating = false;
                hideLoadingDialog(mLoadingDialog);
                refreshUpdataStatus(page, mMessageList);
                // The raw response body, decoded with the platform default charset, is toasted
                // only when the error carried a response with data.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    showToast2s(getActivity(), new String(error.networkResponse.data));
                }
            }
        });
    }

    @Override
    protected void refreshUpdataStatus(int mPage, PullToRefreshListView mList) {
        super.refreshUpdataStatus(mPage, mList);
        // After a failed first-page load with nothing held, the empty view is forced visible so
        // the error state replaces a blank list; a failed later page keeps the items already
        // shown.
        if (mPage == 0 && (mDatas == null || mDatas.size() <= 0)) {
            mNoDataView.setVisibility(View.VISIBLE);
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
    protected void onDestroy() {
        super.onDestroy();
        mNoDataView.clearMemory();
    }
}
