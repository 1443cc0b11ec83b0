/*
 * Shows one coupon or member-card offer with its shop, and lets a logged-in user share it to a
 * social platform for a reward and collect or uncollect the shop. bindData reads the "ID" and
 * "Type" extras and sends the detail request. Each request gets its own OnRequestResponseListener,
 * tagged with a flag from 0 to 5 that picks its branch in onResponse. The detail response fills
 * the fields the rest of the class reads (shop ID, share text and URL, image URL, share state)
 * and, when logged in, chains the collected and get-money checks; onResume sends them once if the
 * login comes later. A platform choice sets shareFlag and a status-200 completion reports the
 * share, whose reply opens a success or failure dialog.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.WebInfActivity;
import com.mellabex.taok.adapters.HorizontalGalleryAdapter;
import com.mellabex.taok.adapters.WelfareAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.ShareDetail;
import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.bean.WelfareBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.money.IsHostGetMoneyProtocol;
import com.mellabex.taok.protocols.money.IsShopCollectedProtocol;
import com.mellabex.taok.protocols.money.ShareProtocol;
import com.mellabex.taok.protocols.my.ShopCollectOpProtocol;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.DisplayUtils;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.utils.IntentUtils;
import com.mellabex.taok.utils.UmengShareUtils;
import com.mellabex.taok.utils.VolleyUtils;
import com.mellabex.taok.widgets.dialog.CallDialog;
import com.mellabex.taok.widgets.dialog.ShareFailedDialog;
import com.mellabex.taok.widgets.dialog.ShareSelectDialog;
import com.mellabex.taok.widgets.dialog.ShareSucceedDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.HorizontalScrollGridView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the image, call, community tab, rule arrow, share and collect
 * views registered in setEventListeners.
 */
public class VRDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/* drawableState des */
	Drawable DRAWABLE_COLLECTED,
			DRAWABLE_UNCOLLECTED;
	/* URL */
	String mImgURL;

	/* base info */
	VolleyUtils utils;

	/* content */
	List<WelfareBean> mWelData = new ArrayList<WelfareBean>();
	WelfareAdapter mWelAdapter;

	/**
	 * True once the collected and get-money checks have been sent for the loaded detail, so
	 * onResume does not send them again; bindData resets it to false.
	 */
	boolean hasRequested = false;
	boolean isCollectClicked = false;
	boolean isShareClicked = false;
	/**
	 * Blocks a second collect or uncollect request while one is pending; cleared in the add and
	 * cancel response branches and in onError for any request.
	 */
	boolean isCollecting = false;
	/**
	 * mOptionId comes from the "ID" extra and keys the detail, get-money and share-report
	 * requests; mCollectedID is the collection record ID, which uncollect needs, set by the
	 * collected check or the add response and nulled on cancel.
	 */
	String mOptionId, mCollectedID;
	/**
	 * Shop ID taken from the detail response; empty until then, which keeps onResume from sending
	 * the checks early.
	 */
	String mBusiness_ID;
	// 选择入口，用于判断是现金抵用券类型，还是 折会员卡类型
	int mFrom = 0;
	
	/**
	 * Share link and text from the detail response, passed to each share platform setup in
	 * showShareWindow.
	 */
	private String mShareUrl;
	private String mShareContent;
	
	/**
	 * Raw participation flags from the detail response, combined into one share state by
	 * getShareStatus.
	 */
	private int mEnabled;
	private int mStolen;
	
	/**
	 * Share state from getShareStatus; onResume and the detail branch send the get-money check
	 * only when it is 1.
	 */
	private int shareState;
	
	private String mShareButtonContent;

	/**
	 * 友盟的分享组件
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Reward string read from the "reward" key of the share-report reply and shown in the success
	 * dialog.
	 */
	private String mSharedValue;
	/**
	 * Set just before a share is started and cleared on every completion, so only a completion
	 * that follows a share started here reports to the server.
	 */
	private boolean shareFlag = false;
	/* 获取到详情的数据 */
	private ShareDetail mGetDetail;
	/**
	 * Assigned the same detail as mGetDetail, but only after the layout is filled; the call button
	 * and the get-money branch read it.
	 */
	ShareDetail mDetail;

	/* 分享对象 */
	private UmengShareUtils mUmShareUtils;
	
	
	/**
	 * Thumbnail sent with each share; it stays null until the image download responds or falls
	 * back to the default drawable.
	 */
	private Bitmap mShareBitmap;

	/* 内嵌控件 */
	TopBar mTopBar;
	FrescoImageView mNetImageView;
	ImageView mCall, mRuleMore;
	RelativeLayout mShareLayout, mRuleTab, mCollectLayout;
	TextView mShopName, mValidity, mValidTab, mCommTab, mAddress, mRule, mShareUp,
			mShareDown, mCollect;
	private ImageView mIvDescArrow;
	private TextView mTvDescContent;
	private RelativeLayout mLayoutDescImages;
	private RelativeLayout mLayoutClick;
	private RelativeLayout mLayoutDescTab;
	private HorizontalScrollGridView mHorizontalGridView;
	/* network */
	ShareProtocol mShareProtocol;
	IsHostGetMoneyProtocol mGetMoneyProtocol;
	IsShopCollectedProtocol mCollectProtocol;
	ShopCollectOpProtocol mCollectOpProtocol;

	/* params */
	String mDefaultDown, mDefaultUp = "赶快分享，赚钱！";
	/**
	 * Collected state of the shop, set by the collected check and the add and cancel responses;
	 * decides whether a collect click adds or cancels.
	 */
	boolean hasCollected;

	View mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before init, since the view lookups in initContentView search
		// it.
		setContentView(R.layout.activity_vr_detail);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the icon drawables and the share bitmap so they are not held once the screen is
		// gone.
		mCall.setImageDrawable(null);
		mTopBar.clearMemory();
		if (DRAWABLE_COLLECTED != null)
			DRAWABLE_COLLECTED = null;
		if (DRAWABLE_UNCOLLECTED != null)
			DRAWABLE_UNCOLLECTED = null;
		// recycle frees the pixel memory; the field is nulled so no later share call gets a
		// recycled bitmap.
		if(mShareBitmap!=null){
			mShareBitmap.recycle();
			mShareBitmap = null;
		}
		System.gc();
	}

	@Override
	protected void initContentView() {
		// Binds every view field; the listeners, bindData and all response branches dereference
		// these fields.
		mTopBar = (TopBar) findViewById(R.id.vr_detail_topBar);
		mNetImageView = (FrescoImageView) findViewById(R.id.vr_detail_netImageView);
		mCall = (ImageView) findViewById(R.id.vr_detail_call);
		mRuleMore = (ImageView) findViewById(R.id.vr_detail_rule_arrow);
		mShareLayout = (RelativeLayout) findViewById(R.id.vr_detail_share_layout);
		mCollectLayout = (RelativeLayout) findViewById(R.id.vr_detail_collect_layout);
		mShopName = (TextView) findViewById(R.id.vr_detail_shopName);
		mCommTab = (TextView) findViewById(R.id.vr_detail_shopTab);
		mAddress = (TextView) findViewById(R.id.vr_detail_address);
		mValidity = (TextView) findViewById(R.id.vr_detail_validity);
		mValidTab = (TextView) findViewById(R.id.vr_detail_validity_layout);
		mRule = (TextView) findViewById(R.id.vr_detail_rule);
		mRuleTab = (RelativeLayout) findViewById(R.id.vr_detail_rule_layout);
		mShareUp = (TextView) findViewById(R.id.vr_detail_share_up);
		mShareDown = (TextView) findViewById(R.id.vr_detail_share_down);
		mCollect = (TextView) findViewById(R.id.vr_detail_collect);

		mIvDescArrow = (ImageView) findViewById(R.id.vr_detail_desc_arrow);
		mTvDescContent = (TextView) findViewById(R.id.vr_detail_desc_content);
		mLayoutDescImages = (RelativeLayout) findViewById(R.id.vr_detail_desc_images_layout);
		mLayoutClick = (RelativeLayout) findViewById(R.id.vr_detail_desc_click_layout);
		mLayoutDescTab = (RelativeLayout) findViewById(R.id.vr_detail_desc_tab_layout);
		mHorizontalGridView = (HorizontalScrollGridView) findViewById(R.id.vr_detail_desc_images);
		mLine = findViewById(R.id.vr_detail_pl);

		mNetImageView.setAspectRatio(1.5f);
	}

	/**
	 * Fills the description section from the detail, hiding the text and its tab when the
	 * introduction is empty and the image strip when there are no ad images.
	 */
	private void setShopDescription(ShareDetail detail) {
		String mInstroduction = detail.getIntroduction();
		if (!TextUtils.isEmpty(mInstroduction)) {
			mTvDescContent.setText(mInstroduction);
		} else {
			mLayoutDescTab.setVisibility(View.GONE);
			mTvDescContent.setVisibility(View.GONE);
		}

		List<AdInfo> data = detail.getAdInfoList();
		if (data != null && data.size() != 0) {
			// Item width comes from the grid view itself, so the adapter sizes its cells to match
			// the strip.
			HorizontalGalleryAdapter mAdapter = new HorizontalGalleryAdapter(
					this, data, false, mHorizontalGridView.getItemWidth(this));
			mHorizontalGridView.setAdapter(this, mAdapter, data.size());
			mHorizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the list from mGetDetail, which the detail branch assigns before
					// calling setLayoutData, so it holds the same images as the strip.
					List<AdInfo> mTemp = mGetDetail.getAdInfoList();
					if(mTemp!=null&&mTemp.size()>0){
						// The images are turned into a list of URL strings; nothing opens if that
						// list turns out blank.
						List<String> mUrlData = CommonUtils.getStringList(mTemp);
						if(!CommonUtils.isBlank(mUrlData)){
							Bundle bundle = new Bundle();
							// The preview screen gets the image URL strings under the key "data" and the
							// tapped one under "index".
							bundle.putStringArrayList("data", (ArrayList<String>)mUrlData);
							bundle.putInt("index", position);
							startActivity(VRDetailActivity.this, ImagesPreViewPagerActivity.class, bundle);
						}
					}
				}
			});
		} else {
			mLayoutDescImages.setVisibility(View.GONE);
		}

		// The click row opens the detail's target URL in the web screen under the "URL" key, and
		// does nothing while that URL is empty.
		mLayoutClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGetDetail!=null&&!TextUtils.isEmpty(mGetDetail.getTargetURL())){
					Bundle bundle = new Bundle();
					bundle.putString("URL",mGetDetail.getTargetURL());
					startActivity(VRDetailActivity.this, WebInfActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per detail load. Before the detail arrives mBusiness_ID is empty, so nothing
		// is sent. After a later login the collected check is sent here, and the get-money check
		// only for state 1, as after the detail response.
		if (BaseApplication.hasLogined && !hasRequested && !TextUtils.isEmpty(mOptionId) && !TextUtils.isEmpty(mBusiness_ID)) {
			// 获取收藏状态
			requestBusinessCollected(mBusiness_ID);
			// 获取是否显示分享赚钱
			if(shareState==1)
				requestGetMoney(mOptionId);
			hasRequested = true;
		}
	}

	/**
	 * 店铺名过长时，将 shopName 的宽度固定，高度为 wrap_content
	 * 
	 * @param text
	 */
	void reMeature(String text) {
		// Reads the length of the name already in the view; for more than 12 characters the width
		// is fixed at 180 dp with wrap_content height, so a long name wraps to more lines instead
		// of growing sideways.
		if (mShopName.getText().length() > 12) {
			ViewGroup.LayoutParams params = mShopName.getLayoutParams();
			params.width = DisplayUtils.dp2px(this, 180);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mShopName.setLayoutParams(params);
		}
	}

	@Override
	protected void setEventListeners() {
		// The top bar's left button closes the screen through finishA.
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mNetImageView.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mCommTab.setOnClickListener(this);
		mRuleMore.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
	}

	@Override
	protected void bindData() {
		// Must run before any collect call, which puts these drawables on the collect text.
		initTopDrawables();
		
		mUmShareUtils = new UmengShareUtils();
		mUmShareUtils.init(this, mController);
		
		// "Type" becomes mFrom, which picks the detail, get-money and share-report URLs and the
		// unit text: 2 for coupons, 3 for member cards.
		Bundle bundle = getIntent().getExtras();
		mOptionId = bundle.getString("ID");
		mFrom = bundle.getInt("Type");
		// Reset so the checks are sent again for this detail.
		hasRequested = false;
		//发送请求
		requestData(mOptionId);
	}
	/**
	 * 获取原始的图片数据
	 */
	void initTopDrawables() {
		// mResource is a resource handle held by the base class.
		DRAWABLE_COLLECTED = mResource.getDrawable(R.drawable.icon_collected);
		DRAWABLE_UNCOLLECTED = mResource.getDrawable(R.drawable.icon_uncollected);
		// setCompoundDrawables draws by each drawable's bounds, so both icons are given a 50 by 50
		// box here.
		DRAWABLE_COLLECTED.setBounds(0, 0, 50, 50);
		DRAWABLE_UNCOLLECTED.setBounds(0, 0, 50, 50);
	}

	@Override
	protected void request() {
		
	}

	/**
	 * 设置 默认的 各种 button
	 */
	void setDefaultButton(){
		collect(true);
	}

	/**
	 * Fills the header, shop fields, community tab, validity, rule and description from the
	 * detail, then sets the collect and share buttons for the given state.
	 */
	void setLayoutData(ShareDetail item, int state) {

		// With no image URL, no thumbnail download starts and mShareBitmap stays null.
		if (!TextUtils.isEmpty(mImgURL)) {
			FrescoDisplayUtils.displayImage(mImgURL, mNetImageView);
			// 获取大图的bitmap
			downloadBitmap(mImgURL);
		}
		if (item != null) {
			ShopBean shop = new ShopBean();
			if (shop != null) {
				if (!TextUtils.isEmpty(item.getShop().getShopName()))
					mShopName.setText(item.getShop().getShopName());
				if (!TextUtils.isEmpty(item.getShop().getShopAddress()))
					mAddress.setText(item.getShop().getShopAddress());
			}
			// The community tab shows only when the detail names a community; tapping it opens the
			// map.
			if (!TextUtils.isEmpty(item.getCommunity())) {
				mCommTab.setVisibility(View.VISIBLE);
				mCommTab.setText(item.getCommunity());
			} else {
				mCommTab.setVisibility(View.GONE);
			}
		}
		 // Validity text and its label are shown or hidden together, as are the rule text and its
		 // tab below.
		 if (!TextUtils.isEmpty(item.getValid())) {
			 mValidTab.setVisibility(View.VISIBLE);
			 mValidity.setVisibility(View.VISIBLE);
			 mValidity.setText(item.getValid());
		 } else {
			 mValidTab.setVisibility(View.GONE);
			 mValidity.setVisibility(View.GONE);
		 }
		

		 // 隐藏限制条件的布局
		 if (TextUtils.isEmpty(item.getRule())) {
		 mRuleTab.setVisibility(View.GONE);
		 mRule.setVisibility(View.GONE);
		 } else {
		 mRuleTab.setVisibility(View.VISIBLE);
		 mRule.setVisibility(View.VISIBLE);
		 mRule.setText(item.getRule());
		 }
		setShopDescription(item);

		// Shows the uncollected look until the collected check answers.
		collect(false);
		// Example: share button count "5" with mFrom 2 gives "分享 +5元优惠券"; an empty count gives
		// null.
		mDefaultDown = appendShareContent(item.getShareButtonCount());
		setShareContent( state);
		// Done last, once the shop name text has been set above.
		reMeature(mShopName.getText().toString());
	}
	
	/**
	 * 下载大图的bitmap
	 * @param url 图片的地址
	 */
	private void downloadBitmap(String url){
		// Gets a small bitmap for the share card; an empty URL, null bitmap, request error or
		// thrown exception each fall back to the default drawable.
		if(TextUtils.isEmpty(url)){
			setDefaultShateImage();
		}else{
			try {
				// Requests the image at 40 by 40 through the shared Volley helper; the result
				// arrives later through the listener.
				VolleyUtils.getInstance(this).requestImage(url, 40 , 40 , new VolleyUtils.OnImageDownloadListener() {
					@Override
					public void OnResponse(Bitmap bmp) {
						if(bmp==null)
							setDefaultShateImage();
						else
							mShareBitmap = bmp;
					}
					@Override
					public void OnError(VolleyError error) {
						setDefaultShateImage();
					}
				});
			} catch (Exception e) {
				setDefaultShateImage();
			}
		}
	}
	/**
	 * 设置bitmap的默认值
	 */
	private void setDefaultShateImage() {
		// Turns the default detail drawable into a bitmap so a share always has a thumbnail once
		// this runs.
		Drawable mDraw = getResources().getDrawable(R.drawable.details_default_img);
		mShareBitmap = BitmapUtils.getBitmapFromDrawable(mDraw);
	}

	CallDialog mCallDialog;

	/**
	 * The dialog is built once with the first number passed in; later calls show that same dialog
	 * again.
	 */
	void showCallDialog(String tel) {
		if (mCallDialog == null) {
			mCallDialog = new CallDialog(this, "是否致电： " + tel);
		}
		mCallDialog.show();
	}

	ShareSucceedDialog mShareSDialog;

	/**
	 * Builds the dialog once with the first reward count and the unit chosen by mFrom (no unit for
	 * other values); later calls show the same dialog again.
	 */
	void shareSucceed(String count) {

		if (mShareSDialog == null) {
			String unit = null;
			// 2 为优惠券类型，3 为折会员卡类型
			if (mFrom == 2){
				unit = "元优惠券";
			}else if (mFrom == 3){
				unit = "折会员卡";
			}
			mShareSDialog = new ShareSucceedDialog(this, count, unit);
			mShareSDialog.show(); 
			// The dialog's collect action adds the shop only if it is not collected yet, otherwise
			// it shows a toast.
			mShareSDialog.setOnCollectListener(new ShareSucceedDialog.OnCollectListener() {
				@Override
				public void onCollect() {
					mShareSDialog.dismiss();
					if(hasCollected)
						showToast2s(VRDetailActivity.this, "你已经收藏过了");
					else
						requestCollect(mBusiness_ID);
				}
			});
		} else
			mShareSDialog.show();
	}

	ShareFailedDialog mShareFDialog;

	/**
	 * Built once; its check-more action dismisses it and closes this screen.
	 */
	void shareFailed() {
		if (mShareFDialog == null) {
			mShareFDialog = new ShareFailedDialog(this);
			mShareFDialog.show();
			mShareFDialog
					.setOnCheckMoreListener(new ShareFailedDialog.OnCheckMoreListener() {

						@Override
						public void checkMore() {
							mShareFDialog.dismiss();
							finishA();
						}
					});
		} else
			mShareFDialog.show();
	}

	/**
	 * 显示收藏状态
	 * 
	 * @param isCollected
	 */
	void collect(boolean isCollected) {
		// Sets both the label and the top icon; a collected shop shows the cancel label.
		if (isCollected) {
			mCollect.setText("取消收藏");
			mCollect.setCompoundDrawables(null, DRAWABLE_COLLECTED, null, null);
		} else {
			mCollect.setText("收藏店铺");
			mCollect.setCompoundDrawables(null, DRAWABLE_UNCOLLECTED, null,
					null);
		}
	}

	/* method to do */
	void startToZoom() {
		// Opens the full-size image preview with the header image URL under the "url" key; does
		// nothing before the URL is known.
		if (!TextUtils.isEmpty(mImgURL)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", mImgURL);
			startActivity(this, ImagePreViewActivity.class, bundle);
		}
	}

	void openMap() {
		// Opens the community map with request code 1 and no extras.
		startActivity(this, CommunityMapActivity.class, null, 1);
	}

	ShareSelectDialog mShareWindow;

	/**
	 * The dialog is built once and toggled; the share listener is set again on every call.
	 */
	void showShareWindow() {
		if (mShareWindow == null) {
			mShareWindow = new ShareSelectDialog(this);
		}
		mShareWindow.toggle();

		mShareWindow
				.setOnShareListener(new ShareSelectDialog.OnShareListener() {

					@Override
					public void shareToTecent() {
						mShareWindow.dismiss();
						// Each platform handler dismisses the dialog, sets shareFlag, sets up that
						// platform's content with the same text, link and bitmap, and shares with
						// mSnsListener.
						shareFlag = true;
						mUmShareUtils.setShareToCircle(VRDetailActivity.this,
								mShareContent, mShareUrl,mShareBitmap);
						mUmShareUtils.share(VRDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, mSnsListener);
					}

					@Override
					public void shareToSina() {
						mShareWindow.dismiss();
						shareFlag = true;
						mUmShareUtils.setShareToSina(VRDetailActivity.this, mShareContent,
								mShareUrl,mShareBitmap);
						mUmShareUtils.share(VRDetailActivity.this, SHARE_MEDIA.SINA, mSnsListener);

					}

					@Override
					public void shareToQQZone() {
						mShareWindow.dismiss();
						shareFlag = true;
						mUmShareUtils.setShareToQQZone(VRDetailActivity.this, mShareContent,
								mShareUrl, mShareBitmap);
						mUmShareUtils.share(VRDetailActivity.this, SHARE_MEDIA.QZONE, mSnsListener);

					}
				});
	}

	/**
	 * 组装分享的内容
	 * @param value
	 * @return
	 */
	private String appendShareContent(String value) {
		//首先判断是不是有值
		String content = TextUtils.isEmpty(value)?null:"";
		// Builds "分享 +" plus the value plus a unit chosen by mFrom; with mFrom other than 2 or 3
		// no unit is added, and an empty value returns null.
		if (!TextUtils.isEmpty(value)) {
			String ammount = value;
			String mEnd = "";
			if (mFrom == 2){
				mEnd = "元优惠券";
			}else if (mFrom == 3){
				mEnd = "折会员卡";
			}
			content = "分享 +"+ammount+mEnd;
		}
		return content;
	}

	/**
	 * Examples: mEnabled 0 gives 0; mEnabled 1 with mStolen 0 gives 1; mEnabled 1 with mStolen 1
	 * gives 3; any other pair, such as mStolen 2, gives -1.
	 */
	private int getShareStatus() {
		int status = -1;
		//0表示未参与，1表示已参与
		if(mEnabled==0){
			status = 0;
		}else if(mEnabled==1){
			//0表示未偷取，1表示已偷取，2表示无效
			if(mStolen==0){
				status = 1;
			}else if(mStolen==1){
				status = 3;
			}
		}
		return status ;
	}
	
	/**
	 * 0 未参与 1 已参与 2 已领取红包 3 已偷取分享过
	 * @param status
	 * 分享内容
	 */
	private void setShareContent(int status) {
		//显示可用的的点击方式 背景色 显示的文本
		switch (status) {
			case 0:
				mShareLayout.setBackgroundColor(Color.parseColor("#AAFF573C"));
				// State 0 shows the share text but the button takes no clicks.
				mShareLayout.setEnabled(false);
				mShareUp.setText(mDefaultUp);
				mShareDown.setText(mDefaultDown);
				mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
				break;
			case 1:
				mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_share);
				mShareUp.setText(mDefaultUp);
				mShareDown.setText(mDefaultDown);
				mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
				break;
			case 2:
				mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_share);
				mShareUp.setText(mDefaultUp);
				// State 2 keeps the top line and replaces the reward text with the plain "分享"
				// label.
				mShareDown.setText("分享");
				mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
				break;
			case 3:
				// State 3 hides the top line and centres the bottom label in the button, in the
				// collect-style grey.
				mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_collect);
				mShareUp.setVisibility(View.GONE);
				mShareDown.setText("分享");
				mShareDown.setTextColor(Color.parseColor("#FF6B6F78"));
				// 设置居中
				RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mShareDown.getLayoutParams();
				p1.addRule(RelativeLayout.CENTER_IN_PARENT);
				mShareDown.setLayoutParams(p1);
				break;
			default:
				break;
		}
	}

	// ============ Network logic start ===============

	void requestData(String operId) {
		// The protocol is made on first use and reused; the detail URL depends on mFrom.
		if (mShareProtocol == null)
			mShareProtocol = new ShareProtocol();
		startLoading(this);
		// Flag 0 routes the reply to the detail branch of onResponse.
		OnRequestResponseListener listener = new OnRequestResponseListener(0);
		//发起请求详情的请求
		mShareProtocol.requestData(this, mShareProtocol.getDetailUrl(mFrom),
				mShareProtocol.getDetailParams(operId), listener, listener);
	}

	void requestBusinessCollected(String businessId) {
		if (mCollectProtocol == null) {
			mCollectProtocol = new IsShopCollectedProtocol();
		}
		// Flag 1: the reply decides whether the shop is already collected.
		OnRequestResponseListener listener = new OnRequestResponseListener(1);
		mCollectProtocol.requestData(this, mCollectProtocol.getUrl(),
				mCollectProtocol.getParams(businessId), listener, listener);
	}

	void requestGetMoney(String actId) {
		if (mGetMoneyProtocol == null) {
			mGetMoneyProtocol = new IsHostGetMoneyProtocol();
		}
		// Flag 2: the reply decides whether share state 2 or 1 applies.
		OnRequestResponseListener listener = new OnRequestResponseListener(2);
		mGetMoneyProtocol.requestData(this,
				mGetMoneyProtocol.getUrl(mFrom),
				mGetMoneyProtocol.getParams(actId), listener, listener);
	}

	void requestCollect(String businessId) {
		if (mCollectOpProtocol == null) {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		// Flag 3: add-collect reply; mCollectOpProtocol is shared with uncollect.
		OnRequestResponseListener listener = new OnRequestResponseListener(3);
		mCollectOpProtocol.requestData(this,
				mCollectOpProtocol.getCollectUrl(),
				mCollectOpProtocol.getAddParams(businessId), listener,
				listener);
	}

	void requestUnCollect(String collectID) {
		if (mCollectOpProtocol == null) {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		// Flag 4: cancel reply, sent with the stored collection record ID.
		OnRequestResponseListener listener = new OnRequestResponseListener(4);
		mCollectOpProtocol.requestData(this,
				mCollectOpProtocol.getCancleUrl(),
				mCollectOpProtocol.getCancleParams(collectID), listener,
				listener);

	}

	/** Reports a completed share to the server once: platform 1 Sina, 2 WeChat circle, 3 QZone. */
	private final SocializeListeners.SnsPostListener mSnsListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// A completion with any status clears shareFlag, but only status 200 after a share
			// started here sends the report.
			if (shareFlag && stCode == 200) {
				requestShareSuccess(platform == SHARE_MEDIA.SINA ? 1 : platform == SHARE_MEDIA.WEIXIN_CIRCLE ? 2
						: platform == SHARE_MEDIA.QZONE ? 3 : -1);
			}
			shareFlag = false;
		}
	};

	/**
	 * Reports a finished share for mOptionId and the platform code, on the mFrom URL; its reply is
	 * handled as flag 5.
	 */
	void requestShareSuccess(int zone) {
		if (mShareProtocol == null)
			mShareProtocol = new ShareProtocol();
		OnRequestResponseListener listener = new OnRequestResponseListener(5);
		mShareProtocol.requestData(this, mShareProtocol.getHandleUrl(mFrom),
				mShareProtocol.getHandleParams(mOptionId, zone), listener,
				listener);
	}

	/**
	 * One instance per request; FLAG selects the branch in onResponse, and the same object is
	 * passed as both response and error listener.
	 */
	class OnRequestResponseListener implements
			ProtocolAbs.OnRespnseListener,
			ProtocolAbs.OnErrorListener {

		int FLAG = -1;

		public OnRequestResponseListener(int flag) {
			FLAG = flag;
		}

		@Override
		public void onError(VolleyError error) {
			Log.e("", "访问服务器失败，错误信息： " + error.getMessage());
			// The raw response body is shown as a toast only when the error carries one.
			if (error.networkResponse != null && error.networkResponse.data != null) {
				showToast2s(VRDetailActivity.this, new String(error.networkResponse.data));
			}
			stopLoading();
			// Clears the collect guard whichever request failed, so the collect button works
			// again.
			isCollecting = false;
		}

		@Override
		public void onResponse(boolean isSuccessed, String result) {
			// The loading indicator is stopped for every flag, though only the detail request
			// starts it.
			stopLoading();
			switch (FLAG) {
			// 请求店铺详细信息
			case 0:
				if (isSuccessed) {
					ShareDetail detail = mShareProtocol.parseDetail(result,
							mFrom);
					if (detail != null) {
						// mGetDetail is set before setLayoutData so the description listeners can
						// read it.
						mGetDetail = detail;
						//从中提取出来businessId
						mBusiness_ID = detail.getShop().getShopID();
						//获取分享内容
						mShareContent = detail.getShareContent();
						//获取分享链接
						mShareUrl = detail.getShareUrl();
						//获取图片链接
						mImgURL = detail.getShop().getImageURL();
						//获取参与状态
						mEnabled = detail.getEnabled();
						// 0表示未偷取，1表示已偷取，2表示无效
						mStolen = detail.getStolen();
						
						// Computed from mEnabled and mStolen just assigned above.
						shareState = getShareStatus();
						
						setLayoutData(detail,shareState);
						// Logged in already: sends the checks now and sets hasRequested so
						// onResume skips them.
						if (BaseApplication.hasLogined) {
							requestBusinessCollected(mBusiness_ID);
							if(shareState==1)
								requestGetMoney(mOptionId);
							hasRequested = true;
						}
						mDetail = detail;
					}
				} else
					showToast2s(VRDetailActivity.this, mShareProtocol.getResultMsg());
				break;
			// 店铺是否已收藏
			case 1: {
				String errCode = mCollectProtocol
						.getResultCode();
				// "0000" means collected and "0001" not collected; any other code shows the server
				// message.
				if (errCode.equals("0000") || errCode.equals("0001")) {
					Map<String, String> colMap = mCollectProtocol.parse(result);
					String colInfo = colMap.get("Info");
					String colID = colMap.get("ID");
					// The record ID is kept only when present, so an empty ID leaves the earlier
					// one in place.
					if (!TextUtils.isEmpty(colID))
						mCollectedID = colID;
					if (!TextUtils.isEmpty(colInfo))
						mCollect.setText(colInfo);
					if (errCode.equals("0000")) {
						hasCollected = true;
						collect(true);
					} else {
						hasCollected = false;
						collect(false);
					}
				} else
					showToast2s(VRDetailActivity.this,
							mCollectProtocol.getResultMsg());
			}
				break;

			// 判断当前用户是否是第一次参与
			case 2: {
				String errCode = mGetMoneyProtocol.getResultCode();
				if (errCode.equals("0000") || errCode.equals("0001")) {
					// "0000" switches the button to state 2; "0001" rebuilds the reward text and
					// applies state 1, but only when the detail and its share button count are
					// present.
					if (errCode.equals("0000")) {
						setShareContent( 2);
					} else if (errCode.equals("0001") && mDetail!=null) {
						if(!TextUtils.isEmpty(mDetail.getShareButtonCount())){
							mDefaultDown = appendShareContent(mDetail.getShareButtonCount());
							setShareContent( 1);
						}
					}
				} else
					showToast2s(VRDetailActivity.this,
							mGetMoneyProtocol.getResultMsg());
			}
				break;

			// 添加收藏
			case 3:
				// On success the add reply is parsed for the new record ID, which a later
				// uncollect sends.
				if (isSuccessed) {
					showToast2s(VRDetailActivity.this, "收藏成功");
					hasCollected = true;
					collect(true);
					mCollectedID = mCollectOpProtocol
							.parseAdd(result);
					isCollecting = false;
				} else {
					showToast2s(VRDetailActivity.this,
							mCollectOpProtocol.getResultMsg());
					isCollecting = false;
				}
				break;
			// 取消收藏
			case 4:
				if (isSuccessed) {
					showToast2s(VRDetailActivity.this, "取消收藏");
					hasCollected = false;
					collect(false);
					mCollectedID = null;
					isCollecting = false;
				} else {
					showToast2s(VRDetailActivity.this,
							mCollectOpProtocol.getResultMsg());
					isCollecting = false;
				}
				break;
			// 分享成功次数完成
			case 5:
				// "0000" reads "reward" from the JSON reply and opens the success dialog; "2002"
				// opens the failure dialog; other codes show the server message.
				String errCode = mShareProtocol
						.getResaultCode(result);
				if (errCode.equals("0000") || errCode.equals("2002")) {
					if (errCode.equals("0000")) {
						try {
							// A reply without a "reward" key opens no dialog; malformed JSON is
							// only printed.
							if (!TextUtils.isEmpty(result)) {
								JSONObject obj = new JSONObject(result);
								if (obj != null && obj.has("reward")) {
									mSharedValue = obj.getString("reward");
									shareSucceed(mSharedValue);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (errCode.equals("2002"))
						shareFailed();
				} else
					showToast2s(VRDetailActivity.this,
							mShareProtocol.getResultMsg());
				break;
			}
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vr_detail_share_layout:
			// loginFirst returning false ends the click here.
			if (!loginFirst(this))
				return;
			showShareWindow();
			break;
		case R.id.vr_detail_collect_layout:
			if (!loginFirst(this))
				return;
			// Ignored while a request is in flight; with no record ID a cancel cannot be sent, so
			// the guard is released right away.
			if (!isCollecting) {
				isCollecting = true;
				if (hasCollected) {
					if (!TextUtils.isEmpty(mCollectedID))
						requestUnCollect(mCollectedID);
					else
						isCollecting = false;
				} else
					requestCollect(mBusiness_ID);
			}
			break;
		case R.id.vr_detail_netImageView:
			startToZoom();
			break;
		case R.id.vr_detail_shopTab:
			openMap();
			break;
		case R.id.vr_detail_call://拨打电话
			if(null != mDetail){
				ShopBean shop = mDetail.getShop();
				if(null != shop && !TextUtils.isEmpty(shop.getShopTel())){
					showCallDialog(shop.getShopTel());
				}
			}
			break;
		case R.id.vr_detail_rule_arrow://点击箭头
			// getLineCount reflects the laid-out text, so the rule expands to at most 10 lines
			// only once it already shows 3 or more.
			if (mRule.getLineCount() >= 3) {
				mRule.setMaxLines(10);
			}
			break;
		// These two cases match the call dialog's button ids: no just closes it, yes closes it and
		// dials the shop's number.
		case R.id.dialog_call_no:
			mCallDialog.dismiss();
			break;
		case R.id.dialog_call_yes:// 调用拨打电话的功能
			mCallDialog.dismiss();
			IntentUtils.call(this, mDetail.getShop().getShopTel());
			break;
		}
	}

	/**
	 * 当授权页面消失时将返回值回调给activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only request codes with a registered SSO handler are forwarded.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("share callBack--->", "requestCode:" + requestCode
					+ "\n resultCode: " + resultCode + "\n data:" + data);
		}
	}

}
