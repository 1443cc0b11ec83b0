/*
 * Shows the user's contact list as a pull-to-refresh list of UClient entries fetched through
 * JuntoProtocol, plus a top-bar popup menu that opens four other screens. bindData, onResume, a
 * pull gesture and a tap on the empty-view image all call requestData. Its callbacks replace the
 * list for page 1 or append for later pages, show an empty or error view, then call
 * resetRefreshOrLoadStatus to end the pull state and dismiss the loading dialog. The shared fields
 * pageIndex, isRefreshable and mLoadingDialog carry that state between the request and its
 * callbacks.
 */
package com.mellabex.taok.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.junto.AddJuntoFriendActivity;
import com.mellabex.taok.activitys.junto.JuntoPayActivity;
import com.mellabex.taok.activitys.junto.MyQRCodeActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.adapters.JuntoAdapter;
import com.mellabex.taok.base.BaseFragment;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.config.Config;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.JuntoProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;
import com.mellabex.taok.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:聚脉
 */
public class JunToFragment extends BaseFragment implements View.OnClickListener {
	
	private TopBar mTopBar;
	private PullToRefreshListView mPullToRefresh;
	private NoDataWebview mNoDataWebView;
	private ListView mListView;
	
	private View mMenuView;
	private PopupWindow mMenuDialog;
	private TextView mMenuItemAdd;
	private TextView mMenuItemPay;
	private TextView mMenuItemQRCode;
	private TextView mMenuItemTake;
	private View mMenuBind;
	private Drawable drawable_menu_add;
	private Drawable drawable_menu_scan;
	
	/**
	 * Popup width in [0] and height in [1], measured once from mMenuView and kept for later
	 * popups.
	 */
	int[] viewSize;
	JuntoProtocol mJuntoProtocol;
	JuntoAdapter mAdapter;
	List<UClient> mListData = new ArrayList<UClient>();
	/**
	 * This code only ever sets pageIndex to 1, so every request takes the page-1 replace path.
	 */
	int pageIndex = 1;
	int mTotalData;
	/**
	 * True while a pull-to-refresh is in progress; it suppresses the loading dialog and makes
	 * resetRefreshOrLoadStatus call refreshComplete.
	 */
	boolean isRefreshable;
	LoadingDialog mLoadingDialog;
	
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates the layout only once and keeps it across view recreations; the tag is true
			// for a fresh inflate and false when the cached view is reused.
			if (mContentView == null) {
				mContentView = inflater.inflate(R.layout.fragment_junto,
						container, false);
				mContentView.setTag(true);
			} else {
				mContentView.setTag(false);
			}
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findView(R.id.junto_topBar);
		mPullToRefresh = (PullToRefreshListView) findView(R.id.junto_list);
		mNoDataWebView = (NoDataWebview) findView(R.id.junto_nodata_view);
		// The adapter and the item click listener attach to the ListView inside
		// PullToRefreshListView.
		mListView = mPullToRefresh.getListView();
		// The top bar's right button serves as the anchor for the popup menu.
		mMenuBind = mTopBar.getRightButton();
		initMenuView();
		ViewUtils.configListView(mListView);
		mPullToRefresh.setHeaderShown(true);
		mPullToRefresh.setAudoMode(true);
	}
	
	@Override
	protected void setEventListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The tapped member's id goes to the personal page under the key "ID".
				bundle.putString("ID", ((UClient) mAdapter.getData().get(position)).getMemberId());
				((MainActivity)mActivity).goToActivity(mActivity, PersonalPageActivity.class, bundle);
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				showMenuDialog();
			}
		});
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
			@Override
			public void onRefresh() {
				// Resets to page 1 and sets the flag before requesting, so no loading dialog
				// appears and the callback calls refreshComplete.
				pageIndex = 1;
				isRefreshable = true;
				// The footer shown here is hidden again by hideFooterIfNeed after a successful
				// response.
				mPullToRefresh.setFooterShown(true);
				requestData(pageIndex);
			}
		});
		mPullToRefresh.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				// 禁止加载更多
			}
		});
		
		mNoDataWebView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View v) {
				// Retries page 1 without touching isRefreshable, so outside a pull a loading
				// dialog appears.
				pageIndex = 1;
				requestData(pageIndex);
			}
		});
	}

	@Override
	protected void bindData() {
		requestData(pageIndex);
		// Clears the flag so onResume reloads only after something sets isNeedRefresh again.
		mApplication.isNeedRefresh = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when currentPageIndex is 2 and the flag is set; the flag is cleared first,
		// so one resume triggers at most one request.
		if(mApplication.currentPageIndex == 2 && mApplication.isNeedRefresh){
			mApplication.isNeedRefresh = false;
			requestData(pageIndex);
		}
	}
	
	void setAdapter(List<UClient> data){
		// Each page-1 load builds a new adapter that replaces the previous one, rather than
		// notifying the old adapter.
		mAdapter = new JuntoAdapter(mActivity, mActivity, data, mListView, mPullToRefresh);
		mListView.setAdapter(mAdapter);
	}
	
	void notifyAdapter(List<UClient> data){ mAdapter.notifyDataSetChanged(data); }
	
	void setNoData(boolean no_data){
		if (no_data) {
			// Only the empty state turns off the image click; the error paths show the view
			// without calling this.
			mNoDataWebView.setImgClickEnable(false);
			mNoDataWebView.setDes(mActivity.getResources().getString(R.string.empty_junto_info));
			mNoDataWebView.setVisibility(View.VISIBLE);
		} else mNoDataWebView.setVisibility(View.GONE);
	}
	
	void hideFooterIfNeed(){
		// Hides the footer unconditionally, since loading more pages is disabled.
		mPullToRefresh.setFooterShown(false);  //不加载更多
	}
	
	void resetRefreshOrLoadStatus(int pageIndex){
		// After a pull, the call ends the refresh; otherwise only pages above 1 call loadComplete.
		// For example, bindData with page 1 and no pull only dismisses the dialog.
		if (isRefreshable) {
			mPullToRefresh.refreshComplete();
			isRefreshable = false;
		} else if (pageIndex > 1) {
			mPullToRefresh.loadComplete();
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	/**
	 * The pageIndex parameter shadows the field and is what the callbacks see; the URL and params
	 * come from the protocol object, so the page number never enters the request.
	 */
	synchronized void requestData(final int pageIndex){
		
		if (mJuntoProtocol == null) mJuntoProtocol = new JuntoProtocol();
		// The dialog appears only for a first page that is not a pull; a pull relies on the list
		// header instead.
		if (pageIndex == 1 && !isRefreshable) {
			mLoadingDialog = ((MainActivity)mActivity).showLoadingDialog();
		}
		
		mJuntoProtocol.requestData(mActivity, mJuntoProtocol.getUrl(), mJuntoProtocol.getParams(), new ProtocolAbs.OnRespnseListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onResponse(boolean success, String result) {
				if (success) {
					
					List<UClient> mTemp = mJuntoProtocol.parse(result);
					mTotalData = mJuntoProtocol.getDataTotal(result);
					
					// Page 1 replaces mListData with the parsed list, even null or empty, and
					// rebuilds the adapter; later pages append only non-empty results.
					if (pageIndex <= 1) {
						if(mTemp != null && mTemp.size()>0){
							setNoData(false);
						} else {
							setNoData(true);
						}
						mListData = mTemp;
						setAdapter(mListData);
					} else {
						if(mTemp != null && mTemp.size()>0){
							mListData.addAll(mTemp);
							notifyAdapter(mListData);
						}
					}
					hideFooterIfNeed();
				} else {
					// On a failed result, the list is left as it was and the server message plus
					// the error view are shown.
					Toast.makeText(mActivity, mJuntoProtocol.getResultMsg(), Config.TOAST_DURATION).show();
					CommonUtils.OnOtherErrorWebviewSet(mActivity.getResources(), mNoDataWebView);
					mNoDataWebView.setVisibility(View.VISIBLE);
				}
				// Runs on both success and failure, so the refresh state and the dialog are always
				// reset.
				resetRefreshOrLoadStatus(pageIndex);
			}
		}, new ProtocolAbs.OnErrorListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onError(VolleyError error) {
				CommonUtils.OnErrorWebviewSet(mActivity.getResources(), mNoDataWebView, error);
				mNoDataWebView.setVisibility(View.VISIBLE);
				// 无网络或超时时没有响应体
				if (error.networkResponse != null && error.networkResponse.data != null) {
					Toast.makeText(mActivity, new String(error.networkResponse.data), Config.TOAST_DURATION).show();
				}
				resetRefreshOrLoadStatus(pageIndex);
			}
		});
	}
	
	void initMenuView(){
		mMenuView = mInflater.inflate(R.layout.menu_junto_more, null);
		mMenuItemAdd = (TextView)mMenuView.findViewById(R.id.menu_junto_more_add);
		mMenuItemPay = (TextView)mMenuView.findViewById(R.id.menu_junto_more_pay);
		mMenuItemAdd.setOnClickListener(this);
		mMenuItemPay.setOnClickListener(this);
		mMenuItemQRCode = (TextView)mMenuView.findViewById(R.id.menu_junto_more_qrcode);
		mMenuItemTake = (TextView)mMenuView.findViewById(R.id.menu_junto_more_take);
		mMenuItemQRCode.setOnClickListener(this);
		mMenuItemTake.setOnClickListener(this);
		drawable_menu_add = mActivity.getResources().getDrawable(R.drawable.junto_menu_add);
		drawable_menu_scan = mActivity.getResources().getDrawable(R.drawable.junto_menu_scan);
		// setCompoundDrawables draws using the drawable's own bounds, so without these 40x40 pixel
		// bounds the icons would not be sized.
		drawable_menu_add.setBounds(0, 0, 40, 40);
		drawable_menu_scan.setBounds(0, 0, 40, 40);
		mMenuItemAdd.setCompoundDrawables(drawable_menu_add, null, null, null);
		// The pay item shows the scan icon; the QR-code and take items get no icon.
		mMenuItemPay.setCompoundDrawables(drawable_menu_scan, null, null, null);
	}
	
	void showMenuDialog(){
		if(mMenuDialog == null){
			if ( viewSize == null || viewSize.length <= 0 ) viewSize = ViewUtils.meatureView(mMenuView);
			// The popup is built lazily and reused; a background plus outside-touchable and
			// focusable let a touch outside or the back key dismiss it.
			mMenuDialog = new PopupWindow(mMenuView, viewSize[0], viewSize[1]);
			mMenuDialog.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.junto_menu_bg));
			mMenuDialog.setOutsideTouchable(true);
			mMenuDialog.setFocusable(true);
		}
		// For example, a screen width of 1080 gives an offsetX of 45; with a popup width of 300, x
		// is -240 + 45 = -195, so the popup opens 195 pixels left of the anchor's left edge and 10
		// pixels below it.
		int offsetX = (int)(mScreenWidth * 0.042);
		mMenuDialog.showAsDropDown(mMenuBind, -viewSize[0]*4/5 + offsetX, 10);
	}
	
	void toggleMenuDialog(){
		if(mMenuDialog == null) showMenuDialog();
		else {
			if (mMenuDialog.isShowing()) mMenuDialog.dismiss();
			else showMenuDialog();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends a pending pull, but leaves any loading dialog to the request callback.
		if (isRefreshable) {
			mPullToRefresh.refreshComplete();
			isRefreshable = false;
		}
		// Nulling the popup makes the next showMenuDialog build a fresh one, which still uses the
		// viewSize already measured.
		if(mMenuDialog != null && mMenuDialog.isShowing()){
			mMenuDialog.dismiss();
			mMenuDialog = null;
		}
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_junto_more_add:
			((MainActivity)mActivity).goToActivity(mActivity, AddJuntoFriendActivity.class, null);
			break;
		case R.id.menu_junto_more_pay:
			((MainActivity)mActivity).goToActivity(mActivity, CaptureActivity.class, null);
			break;
		case R.id.menu_junto_more_qrcode:
			((MainActivity)mActivity).goToActivity(mActivity, MyQRCodeActivity.class, null);
			break;
		case R.id.menu_junto_more_take:
			// Only the take item passes extras, with FROM set to 1 for JuntoPayActivity.
			Bundle bundle = new Bundle();
			bundle.putInt("FROM", 1);
			((MainActivity)mActivity).goToActivity(mActivity, JuntoPayActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
