/*
 * Shows the signed-in user's profile page and routes its taps to other screens. Each resume while
 * tab index 3 is current, and each tap on the error placeholder, fetches the profile from
 * "/member/myInfo" through PersonalInfoProtocol. A successful result is kept in mUserClient and
 * its label list, drawn by refreshUI, and passed on when the user opens the detailed info screen.
 * A failed result hides the scroll view and shows the placeholder page. Every tap target,
 * including the top bar's right button, first checks the login state and does nothing when the
 * user is logged out.
 */
package com.mellabex.taok.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.main.MyIVCardsActivity;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.FeedBackActivity;
import com.mellabex.taok.activitys.my.MorePersonalInfoActivity;
import com.mellabex.taok.activitys.my.MyCollectionsActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.my.SettingsActivity;
import com.mellabex.taok.activitys.my.SquareFavListActivity;
import com.mellabex.taok.activitys.my.WebViewActivity;
import com.mellabex.taok.base.BaseFragment;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.PersonalInfoProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.MyMenuItem;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.NoDataWebview;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyFragment extends BaseFragment implements View.OnClickListener{
	
	private TopBar mTopBar;
	private ScrollView mDataView;
	private NoDataWebview mNoDataView;
	
	private FrescoImageView mIvAvatar;
	private RelativeLayout mMyInfoMoreLayout;
	
	
	private TextView mTvNick;
	private TextView mTvDesign;
	private TextView mTvDescript;
	
	private FlowLayout mLabelsLayout;
	
	
	private RelativeLayout mCashLayout;
	private LinearLayout mCouponLayout;
	private LinearLayout mCardLayout;
	
	
	private TextView mTvTotal;
	
	private MyMenuItem mItemCollection;
	private MyMenuItem mItemMessage;
	private MyMenuItem mItemFav;
	private MyMenuItem mItemFeedback;
	private MyMenuItem mItemAbout;
	
	private PersonalInfoProtocol mPersonalInfoProtocol;
	private LoadingDialog mLoadingDialog;	
	
	
	/**
	 * Profile from the last successful request. It stays null until one arrives, and onClick
	 * passes it to the detailed info screen.
	 */
	private UClient mUserClient;
	/**
	 * Labels from the last profile. The same list is drawn as text chips and passed as a
	 * parcelable list in onClick.
	 */
	private ArrayList<LabelBean> mChoosedLabelList = new ArrayList<LabelBean>();
	
	/**
	 * Blocks repeated placeholder taps while a request is in flight. It is cleared in both the
	 * response and error callbacks.
	 */
	private Boolean isNoDataViewOperating = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new protocol object is made on every view creation, even when the cached content view
		// below is reused.
		mPersonalInfoProtocol = new PersonalInfoProtocol();

		// The cached view is reused when the fragment is recreated. Its tag records whether it was
		// just inflated (true) or reused (false).
		if (mContentView != null) {
			mContentView.setTag(false);	//非第一次加载 not first
		}else {
			mContentView = inflater.inflate(R.layout.fragment_my, container, false);
			mContentView.setTag(true);  //第一次加载
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initContentView() {
		
		mTopBar = (TopBar) findView(R.id.my_topBar);
		
		mIvAvatar = (FrescoImageView) findView(R.id.my_avatar);
		mMyInfoMoreLayout = (RelativeLayout) findView(R.id.my_info_more_layout);
		
		mTvNick = (TextView) findView(R.id.my_nickName);
		mTvDesign = (TextView) findView(R.id.my_designation);
		mTvDescript = (TextView) findView(R.id.my_description);

		mLabelsLayout = (FlowLayout) findView(R.id.my_labels_layout);
		
		mCashLayout = (RelativeLayout) findView(R.id.my_cash_layout);
		mCouponLayout = (LinearLayout) findView(R.id.my_coupon_layout);
		mCardLayout = (LinearLayout) findView(R.id.my_card_layout);
		
		mTvTotal = (TextView) findView(R.id.my_money_total);
		
		mItemCollection = (MyMenuItem) findView(R.id.my_menu_collection);
		mItemMessage = (MyMenuItem) findView(R.id.my_menu_message);
		mItemFav = (MyMenuItem) findView(R.id.my_menu_favorite);
		mItemFeedback = (MyMenuItem) findView(R.id.my_menu_feedback);
		mItemAbout = (MyMenuItem) findView(R.id.my_menu_about);
		
		mNoDataView = (NoDataWebview) findView(R.id.nodata_view);
		
		mDataView = (ScrollView) findView(R.id.data_view);
		
		// Rounds the avatar corners with a radius of 10 before any image is loaded into it.
		FrescoDisplayUtils.setRoundRadius(mIvAvatar, 10f);
		
	}

	@Override
	protected void setEventListeners() {
		
		mCashLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mCardLayout.setOnClickListener(this);
		
		mItemCollection.setOnClickListener(this);
		mItemMessage.setOnClickListener(this);
		mItemFav.setOnClickListener(this);
		mItemFeedback.setOnClickListener(this);
		mItemAbout.setOnClickListener(this);
		
		mMyInfoMoreLayout.setOnClickListener(this);
		
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				// When logged out the settings button has no effect.
				if (CommonUtils.isLoginStatus(mActivity)) {
					Intent in = new Intent(mActivity,SettingsActivity.class);
					goToActivity(in);
				}
			}
		});
		
		mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			@Override
			public void onImgClick(View v) {
				// Only the first tap starts a refresh. Later taps are ignored until a callback
				// resets the flag.
				if (!isNoDataViewOperating) {
					isNoDataViewOperating = true;
					if (CommonUtils.isLoginStatus(mActivity)) {
						refreshData();
					}else {
						// Nothing is requested when logged out, so the flag is released at once
						// and the next tap can try again.
						isNoDataViewOperating = false;
					}
				}
			}
		});		
	}

	@Override
	protected void bindData() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only when the profile tab (index 3) is current, so resuming on another tab
		// does not fire a request.
		if (mApplication.currentPageIndex == 3) {
			refreshData();	
		}	
	}
	
	/**
	 * 刷新个人信息
	 */
	private void refreshData(){
		// Assumes the host activity is MainActivity, because that is where the loading dialog
		// comes from. Any other host throws a ClassCastException.
		mLoadingDialog = ((MainActivity) mActivity).showLoadingDialog();
		mPersonalInfoProtocol.requestData(mActivity, "/member/myInfo", mPersonalInfoProtocol.getPersonalInfoParams(), 
    	    	new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean isSuccess, String result) {
						// Cleared first, so a placeholder tap works again no matter how the
						// request ended.
						isNoDataViewOperating = false;
						hideLoadingDialog(mLoadingDialog);
						if (isSuccess) {
							mNoDataView.setVisibility(View.GONE);
							mDataView.setVisibility(View.VISIBLE);
							// The profile is parsed from the raw result before refreshUI reads
							// from mUserClient.
							mUserClient = mPersonalInfoProtocol.getPersonalInfo(result);	
							refreshUI();	
						}else {
							// A server-reported failure shows the generic error page and a toast
							// with the server's message.
							CommonUtils.OnOtherErrorWebviewSet(mActivity.getResources(),mNoDataView);
							mNoDataView.setVisibility(View.VISIBLE);
							mDataView.setVisibility(View.GONE);
							Toast.makeText(mActivity, mPersonalInfoProtocol.getResaultMsg(result), 2000).show();
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						// A transport-level error fills the placeholder based on the Volley error,
						// then swaps it in for the data view.
						CommonUtils.OnErrorWebviewSet(mActivity.getResources(),mNoDataView,error);
						isNoDataViewOperating = false;
						hideLoadingDialog(mLoadingDialog);
						mNoDataView.setVisibility(View.VISIBLE);
						mDataView.setVisibility(View.GONE);
						// connection errors carry no response body
						if (error.networkResponse != null && error.networkResponse.data != null) {
							// Decodes the response body with the platform default charset.
							String errMsg = new String(error.networkResponse.data);
							Toast.makeText(mActivity, errMsg, 2000).show();
						}
					}
				});	
	}
	/**
	 * 显示个人信息
	 */
	private void refreshUI() {
		requestImage(mUserClient.getAvatarUrl());
		// The cast expects getTabs to return an ArrayList. The list may be null, which the check
		// below handles.
		mChoosedLabelList = (ArrayList<LabelBean>) mUserClient.getTabs();
		// Old chips are removed first so labels do not pile up across refreshes, even when the new
		// list is empty.
		mLabelsLayout.removeAllViews();
		if (mChoosedLabelList != null && mChoosedLabelList.size()>0) {
    		// One layout-params object with 15 px margins on each side is shared by every chip
    		// added in this loop.
    		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		lp.setMargins(15, 15, 15, 15);
    		for (int i = 0; i < mChoosedLabelList.size(); i++) {
    			TextView view = new TextView(mActivity);
    			view.setTextColor(mActivity.getResources().getColor(R.color.textColor_999999));
    			view.setText(mChoosedLabelList.get(i).getName());
    			view.setTextSize(12f);
    			mLabelsLayout.addView(view,lp);
			}
    		
    		// Asks the flow layout to lay out again after the batch of chips is added.
    		mLabelsLayout.requestLayout();
		}
		
		mTvNick.setText(mUserClient.getNickName());
		mTvDesign.setText(mUserClient.getRank());
		mTvDescript.setText(mUserClient.getSignature());
		
		// Always shows two decimals. For example, 12.5 becomes "12.50" and 3 becomes "3.00".
		DecimalFormat df = new DecimalFormat("0.00");
		mTvTotal.setText(df.format(mUserClient.getCrash()));
	}
	/***
	 * 加载图片
	 * @param url
	 */
	private void requestImage(String url) {
		FrescoDisplayUtils.displayImage(url, mIvAvatar);
	}
	@Override
	public void onClick(View v) {
		// Every tap target below does nothing when the user is logged out.
		if(CommonUtils.isLoginStatus(mActivity)){
			switch (v.getId()) {
			case R.id.my_info_more_layout:
				Intent in = new Intent(mActivity,MorePersonalInfoActivity.class);
				Bundle mBundle = new Bundle();
				// Hands over the label list and profile from the last refresh so the detail screen
				// can show them without asking again.
				mBundle.putParcelableArrayList("ChoosedLabelList", mChoosedLabelList);
				mBundle.putParcelable("UserClient", mUserClient);
				in.putExtras(mBundle);
				goToActivity(in);
				break;
			case R.id.my_cash_layout://账户余额
				goToActivity(new Intent(mActivity,CashDetailsActivity.class));
				break;
			case R.id.my_coupon_layout://优惠券
				Intent iCoupon = new Intent(mActivity,MyCouponsActivity.class);
				// The "FROM" extra tells the coupon and ticket screens that they were opened from
				// this page.
				iCoupon.putExtra("FROM", "FromMyFragment");
				goToActivity(iCoupon);
				break;
			case R.id.my_card_layout://我的门票
				Intent iCard = new Intent(mActivity,MyIVCardsActivity.class);
				iCard.putExtra("FROM", "FromMyFragment");
				goToActivity(iCard);
				break;
			case R.id.my_menu_collection://我的收藏
				goToActivity(new Intent(mActivity,MyCollectionsActivity.class));
				break;
			case R.id.my_menu_message://系统消息
				goToActivity(new Intent(mActivity,MyMessageActivity.class));
				break;
			case R.id.my_menu_favorite://广场点赞
				goToActivity(new Intent(mActivity,SquareFavListActivity.class));
				break;
			case R.id.my_menu_feedback://意见反馈
				goToActivity(new Intent(mActivity,FeedBackActivity.class));
				break;
			case R.id.my_menu_about://关于我们
				Intent mIntent = new Intent(mActivity,WebViewActivity.class);
				Bundle mBundle1 =new Bundle();
				// Opens a web page for this fixed URL, titled with the given title string.
				mBundle1.putString("URL","http://m.app.example/api/system/about");
				mBundle1.putString("TITLE","关于我们");
				mIntent.putExtras(mBundle1);
				goToActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
}
