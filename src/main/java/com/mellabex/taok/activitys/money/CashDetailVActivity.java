/*
 * Shows one shop's cash-reward sharing detail screen and runs its share and collect actions.
 * bindData requests the detail using the "ID" extra, and the response fills a vertical pager. The
 * pager has a top info page and, when the detail has a target URL and an introduction, a bottom
 * web page. When the user is logged in, the screen also asks whether the shop is collected and
 * whether the reward was already taken. Every network reply goes through
 * OnRequestResponseListener, which branches on a request flag and updates shared fields such as
 * shareState, hasCollected, mCollectedID and isCollecting. After a share posts through Umeng,
 * snsListener reports it to the server, and the server's code chooses the dialog that follows.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.HorizontalGalleryAdapter;
import com.mellabex.taok.adapters.MyPagerAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.ShareDetail;
import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.money.IsHostGetMoneyProtocol;
import com.mellabex.taok.protocols.money.IsShopCollectedProtocol;
import com.mellabex.taok.protocols.money.ShareProtocol;
import com.mellabex.taok.protocols.my.ShopCollectOpProtocol;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.DisplayUtils;
import com.mellabex.taok.utils.IntentUtils;
import com.mellabex.taok.utils.UmengShareUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.utils.VolleyUtils;
import com.mellabex.taok.widgets.dialog.CallDialog;
import com.mellabex.taok.widgets.dialog.ShareFailedDialog;
import com.mellabex.taok.widgets.dialog.ShareSelectDialog;
import com.mellabex.taok.widgets.dialog.ShareSucceedDialog;
import com.mellabex.taok.widgets.layout.ScrollViewContainer;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.HorizontalScrollGridView;
import com.mellabex.taok.widgets.viewpager.VerticalViewPager;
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

public class CashDetailVActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built in setLayoutData from mViews and set on mViewPager there.
	 */
	private MyPagerAdapter mAdapter;
	TextView mShopName, mCommTab, mAddress;
	FrescoImageView mNetImageView;
	ImageView mCall;
	RelativeLayout mShareLayout, mCollectLayout;
	TextView mShareUp, mShareDown, mCollect;
	TopBar mTopBar;

	CallDialog mCallDialog;

	ShareFailedDialog mShareFDialog;
	ShareSucceedDialog mShareSDialog;
	ShareSelectDialog mShareWindow;

	VolleyUtils utils;
	/**
	 * mOptionId comes from the intent's "ID" extra. mBusiness_ID comes from the detail's shop and
	 * stays null until the detail reply arrives. mCollectedID is the collection record id that
	 * requestUnCollect needs. mDefaultDown is built by appendShareContent and may be null.
	 */
	String mBusiness_ID, mOptionId, mCollectedID, mDefaultUp = "\u8d76\u5feb\u5206\u4eab\uff0c\u8d5a\u94b1\uff01", mDefaultDown;

	/**
	 * Both drawables get 50x50 bounds in initTopDrawables, because setCompoundDrawables draws with
	 * the bounds already set and does not measure.
	 */
	Drawable DRAWABLE_COLLECTED;
	Drawable DRAWABLE_UNCOLLECTED;
	ShareProtocol mShareProtocol;
	IsHostGetMoneyProtocol mGetMoneyProtocol;
	ShopCollectOpProtocol mCollectOpProtocol;
	IsShopCollectedProtocol mCollectProtocol;

	/**
	 * Each value is passed to an OnRequestResponseListener, and its onResponse switches on that
	 * flag to pick the parsing branch.
	 */
	final static int REQUEST_GET_DETAIL = 0;
	final static int REQUEST_COLLECT_OR_NOT = 1;
	final static int REQUEST_GET_MONEY = 2;
	final static int REQUEST_COLLECT = 3;
	final static int REQUEST_UN_COLLECT = 4;
	final static int REQUEST_SHARE = 5;

	/**
	 * hasRequested stops onResume from sending the collected and get-money requests again once the
	 * detail reply has sent them. hasCollected decides whether a collect click adds or removes the
	 * collection.
	 */
	boolean hasRequested = false, isCollectClicked = false, isShareClicked = false, hasCollected;
	/**
	 * Set true while a collect or uncollect request is in flight. Both response branches and
	 * onError set it back to false, so a failed request does not lock the button.
	 */
	private boolean isCollecting = false;

	/**
	 * Set true by each picker branch just before it calls share. snsListener acts only while the
	 * flag is true and clears it, so a post callback this screen did not start is ignored.
	 */
	private boolean shareFlag = false;// 是否走友盟分享代码
	/**
	 * Image attached to every share. It is the downloaded shop image or the default drawable, and
	 * onDestroy recycles it.
	 */
	private Bitmap mShareBitmap;
	/**
	 * Set only after setLayoutData has run in the detail reply. Until then it is null, which is
	 * why the call click checks it.
	 */
	ShareDetail mDetail;
	/**
	 * Assigned before setLayoutData, so the gallery click listener can read the ad list from it.
	 */
	private ShareDetail mGetDetail;
	private String mImgURL;
	private VerticalViewPager mViewPager;
	private RelativeLayout mLayoutDescImages;
	private RelativeLayout mLayoutClick;
	private RelativeLayout mLayoutDescTab;
	private ImageView mIvDescArrow;
	private TextView mTvDescContent;
	private View mTopView;
	private View mBottomView;
	private WebView mBottomWebView;
	private HorizontalScrollGridView mHorizontalGridView;
	private ScrollViewContainer mScrollContainer;
	/**
	 * Makes the bottom page's URL load only on the first time that page is selected.
	 */
	private boolean isUrlLoaded;
	private ProgressDialog mPageDialog;// 页面加载对话框
	private String mShareContent;
	/**
	 * mEnabled and mStolen are raw values from the detail. getShareStatus maps them to a share
	 * state.
	 */
	private int mEnabled;
	private int mStolen;
	private String mShareUrl;
	/**
	 * Pages for the vertical pager. The top view is always added; the bottom view is added only
	 * when there is a target URL and isViewPagerCanFling is true.
	 */
	private List<View> mViews = new ArrayList<View>();
	/**
	 * Cleared by setShopDescription when the introduction is empty, which keeps the bottom page
	 * out of mViews.
	 */
	private boolean isViewPagerCanFling = true;
	/**
	 * Result of getShareStatus when the detail arrives. A value of 1 lets a successful share
	 * switch the button to the plain share label.
	 */
	private int shareState;
	/** 集合友盟的内容 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private UmengShareUtils mUmShareUtils;
	View mLine;

	/** 分享提交后的操作监听器 */
	SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			// Only a successful post (status code 200) is reported to the server. Every other code
			// just resets shareFlag.
			if (shareFlag) {

				if (stCode == 200) {
					// Platform code sent to the server: SINA gives 1, WEIXIN_CIRCLE gives 2, QZONE
					// gives 3. Any other platform is sent as -1.
					int PLATFORM = -1;
					if (SHARE_MEDIA.SINA == platform) {
						PLATFORM = 1;
					} else if (SHARE_MEDIA.QZONE == platform) {
						PLATFORM = 3;
					} else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
						PLATFORM = 2;
					}
					// In state 1 the button switches to the plain share label right away, before
					// the server's reply.
					if (shareState == 1) {
						setShareContent(2);
					}

					requestShareSuccess(PLATFORM);

				}

				shareFlag = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cash_detail_v);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases view and image references so the destroyed activity holds less memory.
		mTopBar.clearMemory();
		mCall.setImageDrawable(null);
		if (DRAWABLE_COLLECTED != null) {
			DRAWABLE_COLLECTED = null;
		}
		if (DRAWABLE_UNCOLLECTED != null) {
			DRAWABLE_UNCOLLECTED = null;
		}
		// Recycles the share bitmap and nulls the field, so no later share can attach a recycled
		// image.
		if (mShareBitmap != null) {
			mShareBitmap.recycle();
			mShareBitmap = null;
		}

		System.gc();
	}

	@Override
	protected void initContentView() {

		mTopBar = (TopBar) findViewById(R.id.crash_detail_topBar);
		mViewPager = (VerticalViewPager) findViewById(R.id.cash_detail_viewpager);
		mShareLayout = (RelativeLayout) findViewById(R.id.crash_detail_share_layout);
		mCollectLayout = (RelativeLayout) findViewById(R.id.crash_detail_collect_layout);
		mShareUp = (TextView) findViewById(R.id.crash_detail_share_up);
		mShareDown = (TextView) findViewById(R.id.crash_detail_share_down);
		mCollect = (TextView) findViewById(R.id.crash_detail_collect);
		
		// The top and bottom layouts are inflated with no parent because they become pages of the
		// vertical pager, not children of this layout.
		mTopView = mInflater.inflate(R.layout.cash_detail_top, null);
		mBottomView = mInflater.inflate(R.layout.cash_detail_bottom, null);
		mNetImageView = (FrescoImageView) mTopView.findViewById(R.id.crash_detail_netImageView);
		mCall = (ImageView) mTopView.findViewById(R.id.crash_detail_call);
		mShopName = (TextView) mTopView.findViewById(R.id.crash_detail_shopName);
		mCommTab = (TextView) mTopView.findViewById(R.id.crash_detail_shopTab);
		mAddress = (TextView) mTopView.findViewById(R.id.crash_detail_address);
		mIvDescArrow = (ImageView) mTopView.findViewById(R.id.cash_detail_desc_arrow);
		mTvDescContent = (TextView) mTopView.findViewById(R.id.cash_detail_desc_content);
		mLayoutDescImages = (RelativeLayout) mTopView.findViewById(R.id.cash_detail_desc_images_layout);
		mLayoutClick = (RelativeLayout) mTopView.findViewById(R.id.cash_detail_desc_click_layout);
		mLayoutDescTab = (RelativeLayout)mTopView.findViewById(R.id.cash_detail_desc_tab_layout);
		mHorizontalGridView = (HorizontalScrollGridView) mTopView.findViewById(R.id.cash_detail_desc_images);
		mLine = mTopView.findViewById(R.id.crash_detail_pl);
		mBottomWebView = (WebView) mBottomView.findViewById(R.id.cash_detail_imgcon_web);
		mNetImageView.setAspectRatio(1.5f);
		ViewUtils.setWebView(mBottomWebView);
		// Shown and dismissed by the bottom WebView's client as pages start, finish or fail.
		mPageDialog = new ProgressDialog(this);
		mPageDialog.setMessage("页面加载中...");
		mHorizontalGridView.setPaddingLeft(this, 10);

	}

	/**
	 * Shows the shop introduction and the ad image strip. It must run before setLayoutData fills
	 * mViews, because it sets isViewPagerCanFling. An empty introduction hides both the tab and
	 * the text and leaves only the top page. A null or empty ad list hides the strip.
	 */
	private void setShopDescription(ShareDetail detail) {
		String mInstroduction = detail.getIntroduction();
		if (!TextUtils.isEmpty(mInstroduction)) {
			mTvDescContent.setText(mInstroduction);
			isViewPagerCanFling = true;
		} else {
			mLayoutDescTab.setVisibility(View.GONE);
			mTvDescContent.setVisibility(View.GONE);
			isViewPagerCanFling = false;
		}
		List<AdInfo> data = detail.getAdInfoList();
		if (data == null || data.size() == 0) {
			mHorizontalGridView.setVisibility(View.GONE);
		} else {
			final HorizontalGalleryAdapter mAdapter = new HorizontalGalleryAdapter(this, data, false, mHorizontalGridView.getItemWidth(this));

			mHorizontalGridView.setAdapter(this, mAdapter, data.size());

			mHorizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the list from mGetDetail and not from the outer detail, then opens the
					// preview at the tapped position among the list's image strings.
					List<AdInfo> mTemp = mGetDetail.getAdInfoList();
					if (mTemp != null && mTemp.size() > 0) {
						List<String> mUrlData = com.mellabex.taok.utils.CommonUtils.getStringList(mTemp);
						if (!CommonUtils.isBlank(mUrlData)) {
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("data", (ArrayList<String>) mUrlData);
							bundle.putInt("index", position);
							startActivity(CashDetailVActivity.this, ImagesPreViewPagerActivity.class, bundle);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.hasLogined && !hasRequested && !TextUtils.isEmpty(mOptionId) && !TextUtils.isEmpty(mBusiness_ID)) {
			requestBusinessCollected(mBusiness_ID);
			requestGetMoney(mOptionId);
			hasRequested = true;
		}
	}

	/**
	 * Reads the label's current text, not the argument. Names longer than 12 characters get a
	 * fixed 180dp width with wrapping height, so long names wrap instead of widening the row.
	 */
	void reMeature(String text) {
		if (mShopName.getText().length() > 12) {
			ViewGroup.LayoutParams params = mShopName.getLayoutParams();
			params.width = DisplayUtils.dp2px(this, 180);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mShopName.setLayoutParams(params);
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

		
		// Pages load in the bottom WebView, with the progress dialog shown from page start until
		// the page finishes or fails.
		mBottomWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in the same view keeps every link inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mPageDialog != null) {
					mPageDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mPageDialog != null) {
					mPageDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mPageDialog != null) {
					mPageDialog.dismiss();
				}
			}
		});

		mViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 翻到第二页时才加载详情网页，且只加载一次
				if (position == 1) {
					// Position 1 is the bottom page, which exists only when setLayoutData added
					// it.
					if (mDetail != null && !isUrlLoaded) {
						mBottomWebView.loadUrl(mDetail.getTargetURL());
						
					}
					isUrlLoaded = true;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mNetImageView.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mCommTab.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mLayoutClick.setOnClickListener(this);
		
	}

	/**
	 * getIntent().getExtras() must contain "ID". That value is both the detail request's id and
	 * the get-money request's id.
	 */
	@Override
	protected void bindData() {
		initTopDrawables();
		
		mUmShareUtils = new UmengShareUtils();
		mUmShareUtils.init(this, mController);

		mOptionId = getIntent().getExtras().getString("ID");
		// Cleared here so that, until a reply sends them, onResume may still send the collected
		// and get-money requests.
		hasRequested = false;
		requestData(mOptionId);
	}

	void initTopDrawables() {
		DRAWABLE_COLLECTED = mResource.getDrawable(R.drawable.icon_collected);
		DRAWABLE_UNCOLLECTED = mResource.getDrawable(R.drawable.icon_uncollected);
		DRAWABLE_COLLECTED.setBounds(0, 0, 50, 50);
		DRAWABLE_UNCOLLECTED.setBounds(0, 0, 50, 50);
	}

	/**
	 * Fills the top page from the detail and builds the pager. mImgURL must already be set, which
	 * the detail reply does before calling this. mDefaultDown is built before setShareContent
	 * runs, so states 0 and 1 show the reward label; for a count of "5" it reads "分享 +5元". Each
	 * call adds pages to mViews again, so it expects one call per screen.
	 */
	void setLayoutData(ShareDetail item, int state) {

		if (!TextUtils.isEmpty(mImgURL)) {
			ViewUtils.loadGifOrNot(mImgURL, mNetImageView);
			downloadBitmap(mImgURL);
		}

		if (item != null) {
			ShopBean shop = new ShopBean();
			if (shop != null) {
				if (!TextUtils.isEmpty(item.getShop().getShopName())) {
					mShopName.setText(item.getShop().getShopName());
				}
				if (!TextUtils.isEmpty(item.getShop().getShopAddress())) {
					mAddress.setText(item.getShop().getShopAddress());
				}
			}
			if (!TextUtils.isEmpty(item.getCommunity())) {
				mCommTab.setVisibility(View.VISIBLE);
				mCommTab.setText(item.getCommunity());
			} else {
				mCommTab.setVisibility(View.GONE);
			}

		}

		setShopDescription(item);
		// Resets the collect button to the uncollected look until the collected request replies.
		collect(false);

		mDefaultDown = appendShareContent(item.getShareButtonCount());

		setShareContent(state);

		reMeature(mShopName.getText().toString());

		mViews.add(mTopView);
		// With no target URL the expand area is hidden and the pager keeps the top page only.
		if (TextUtils.isEmpty(item.getTargetURL())) {
			mLayoutClick.setVisibility(View.GONE);
		} else if (isViewPagerCanFling) {
			mViews.add(mBottomView);
		}

		mAdapter = new MyPagerAdapter(this, mViews);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * 请求分享图片并转换成Bitmap
	 */
	private void downloadBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			setDefaultShateImage();
		} else {
			try {
				// Requests the image at 480 by 800 through the shared VolleyUtils instance.
				VolleyUtils.getInstance(this).requestImage(url, 480, 800, new VolleyUtils.OnImageDownloadListener() {

					@Override
					public void OnResponse(Bitmap bmp) {
						if (bmp == null) {
							setDefaultShateImage();
						} else {
							mShareBitmap = bmp;
						}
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

	/** 设置默认分享图片 */
	private void setDefaultShateImage() {
		// Converts the bundled default drawable so that failed downloads still leave an image for
		// sharing.
		Drawable mDraw = getResources().getDrawable(R.drawable.details_default_img);
		mShareBitmap = BitmapUtils.getBitmapFromDrawable(mDraw);
	}

	/**
	 * Builds the dialog once with the first phone number and reuses it afterwards.
	 */
	void showCallDialog(String tel) {
		if (mCallDialog == null) {
			mCallDialog = new CallDialog(this, "是否致电： " + tel);
		}
		mCallDialog.show();

	}

	/**
	 * The first call builds the dialog with the reward count. Later calls only show it again, so
	 * the count text stays as first given. The collect button in the dialog shows a toast if the
	 * shop is already collected, and otherwise sends a collect request.
	 */
	void shareSucceed(String count) {
		if (mShareSDialog == null) {
			mShareSDialog = new ShareSucceedDialog(this, count, "元现金");
			mShareSDialog.show();
			mShareSDialog.setOnCollectListener(new ShareSucceedDialog.OnCollectListener() {

				@Override
				public void onCollect() {
					mShareSDialog.dismiss();
					if (hasCollected) {
						showToast2s(CashDetailVActivity.this, "你已经收藏过了");
					} else {
						requestCollect(mBusiness_ID);
					}
				}
			});
		} else {
			// Showing a dialog on a finishing activity is skipped, because its window is going
			// away.
			if (!isFinishing()) {
				mShareSDialog.show();
			}

		}

	}

	/**
	 * Builds the failed-share dialog once. Its "check more" action dismisses the dialog and closes
	 * this screen.
	 */
	void shareFailed() {
		if (mShareFDialog == null) {
			mShareFDialog = new ShareFailedDialog(this);
			mShareFDialog.show();
			mShareFDialog.setOnCheckMoreListener(new ShareFailedDialog.OnCheckMoreListener() {

				@Override
				public void checkMore() {
					mShareFDialog.dismiss();
					finishA();
				}
			});
		} else {
			if (!isFinishing()) {
				mShareFDialog.show();
			}
		}
	}

	/**
	 * Changes only the label and icon. Callers set hasCollected themselves.
	 */
	void collect(boolean isCollected) {
		if (isCollected) {
			mCollect.setText("取消收藏");
			mCollect.setCompoundDrawables(null, DRAWABLE_COLLECTED, null, null);
		} else {
			mCollect.setText("收藏店铺");
			mCollect.setCompoundDrawables(null, DRAWABLE_UNCOLLECTED, null, null);
		}
	}

	/**
	 * Opens the full-size preview of the shop image only when an image URL exists. The flag is
	 * passed as 0.
	 */
	void startToZoom() {
		if (!TextUtils.isEmpty(mImgURL)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", mImgURL);
			bundle.putInt("flag", 0);
			startActivity(this, ImagePreViewActivity.class, bundle);
		}
	}

	void openMap() {
		// Started with request code 1. onActivityResult only passes results to Umeng's SSO
		// handler, so this result is not read here.
		startActivity(this, CommunityMapActivity.class, null, 1);
	}

	/**
	 * Toggles the platform picker and attaches the listener again on every call. Each branch
	 * dismisses the picker, sets shareFlag, sets that platform's content from mShareContent,
	 * mShareUrl and mShareBitmap, and shares with snsListener.
	 */
	void showShareWindow() {
		if (mShareWindow == null) {
			mShareWindow = new ShareSelectDialog(this);
		}
		mShareWindow.toggle();
		mShareWindow.setOnShareListener(new ShareSelectDialog.OnShareListener() {

			@Override
			public void shareToTecent() {
				mShareWindow.dismiss();
				shareFlag = true;

				// 设置朋友圈内容
				mUmShareUtils.setShareToCircle(CashDetailVActivity.this, mShareContent, mShareUrl, mShareBitmap);
				// 分享
				mUmShareUtils.share(CashDetailVActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsListener);

			}

			@Override
			public void shareToSina() {
				mShareWindow.dismiss();
				shareFlag = true;
				// 删除所有分享平台的监听器，避免设置出错
				mController.getConfig().cleanListeners();

				// 设置新浪分享内容
				mUmShareUtils.setShareToSina(CashDetailVActivity.this, mShareContent+mShareUrl, mShareUrl, mShareBitmap);
				// 分享
				mUmShareUtils.share(CashDetailVActivity.this, SHARE_MEDIA.SINA, snsListener);

			}

			@Override
			public void shareToQQZone() {
				mShareWindow.dismiss();
				shareFlag = true;
				// 设置QQ空间分享内容
				mUmShareUtils.setShareToQQZone(CashDetailVActivity.this, mShareContent, mShareUrl, mShareBitmap);
				// 分享
				mUmShareUtils.share(CashDetailVActivity.this, SHARE_MEDIA.QZONE, snsListener);
			}
		});
	}

	/**
	 * Returns null for an empty count. setText(null) on a TextView shows empty text, so the lower
	 * label goes blank.
	 */
	private String appendShareContent(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		} else {
			return "分享 +" + value + "元";
		}
	}

	/**
	 * 根据服务器状态，来控制是否隐藏分享图标位置
	 * 
	 * @return -1 状态异常，0 产品已缺货，不可参与及分享，1 可以分享，3 显示可抢免费
	 */
	private int getShareStatus() {
		// Worked cases: enabled 0 gives 0 whatever stolen is; enabled 1 with stolen 0 gives 1;
		// enabled 1 with stolen 1 gives 3. Any other enabled or stolen value gives -1.
		if (mEnabled == 0) {
			return 0;

		} else if (mEnabled == 1) {
			if (mStolen == 0) {
				return 1;
			} else if (mStolen == 1) {
				return 3;

			} else {
				return -1;
			}
		} else{
			return -1;
			}	
	}

	/**
	 * Styles the share button for a state. State 0 disables it with a flat colour. State 1 shows
	 * the reward label mDefaultDown. State 2 shows the plain share label. State 3 uses the collect
	 * background, hides the upper text and centres the lower one. Any other value, -1 included,
	 * leaves the layout's own look.
	 */
	private void setShareContent(int state) {
		switch (state) {
		case 0://产品已缺货，不可分享或参与
			mShareLayout.setBackgroundColor(Color.parseColor("#AAFF573C"));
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
		case 2://产品可以分享
			mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_share);
			mShareUp.setText(mDefaultUp);
			mShareDown.setText("分享");
			mShareDown.setTextColor(Color.parseColor("#FFFFF894"));

			break;
		case 3:// 可以收藏，并可参加本次抢免费
			mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_collect);
			mShareUp.setVisibility(View.GONE);
			mShareDown.setText("分享");
			mShareDown.setTextColor(Color.parseColor("#FF6B6F78"));
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mShareDown.getLayoutParams();
			// Centring matters only once the upper line is gone, so that the lower text sits in
			// the middle of the button.
			p1.addRule(RelativeLayout.CENTER_IN_PARENT);
			mShareDown.setLayoutParams(p1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void request() {

	}

	void requestData(String operId) {
		// Each request method creates its protocol on first use and reuses it. The reply branch
		// reads result codes back from that same instance.
		if (mShareProtocol != null) {
		} else {
			mShareProtocol = new ShareProtocol();
		}

		// Starts the loading indicator. Every reply and error in OnRequestResponseListener calls
		// stopLoading.
		startLoading(this);
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_GET_DETAIL);
		// The same argument 1 is given to getDetailUrl here and to parseDetail in the reply.
		mShareProtocol.requestData(this, mShareProtocol.getDetailUrl(1), mShareProtocol.getDetailParams(operId), listener, listener);
	}

	void requestBusinessCollected(String businessId) {
		if (mCollectProtocol != null) {
		} else {
			mCollectProtocol = new IsShopCollectedProtocol();
		}
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_COLLECT_OR_NOT);
		mCollectProtocol.requestData(this, mCollectProtocol.getUrl(), mCollectProtocol.getParams(businessId), listener, listener);
	}

	void requestGetMoney(String actId) {
		if (mGetMoneyProtocol != null) {
		} else {
			mGetMoneyProtocol = new IsHostGetMoneyProtocol();
		}
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_GET_MONEY);
		mGetMoneyProtocol.requestData(this, mGetMoneyProtocol.getCrashUrl(), mGetMoneyProtocol.getParams(actId), listener, listener);
	}

	void requestCollect(String businessId) {
		if (mCollectOpProtocol != null) {
		} else {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_COLLECT);
		// Collect and uncollect share one ShopCollectOpProtocol. Uncollect needs the record id
		// saved in mCollectedID, not the shop id.
		mCollectOpProtocol.requestData(this, mCollectOpProtocol.getCollectUrl(), mCollectOpProtocol.getAddParams(businessId), listener, listener);
	}

	void requestUnCollect(String collectID) {
		if (mCollectOpProtocol != null) {
		} else {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_UN_COLLECT);
		mCollectOpProtocol.requestData(this, mCollectOpProtocol.getCancleUrl(), mCollectOpProtocol.getCancleParams(collectID), listener, listener);
	}

	void requestShareSuccess(int zone) {
		if (mShareProtocol != null) {
		} else {
			mShareProtocol = new ShareProtocol();
		}
		OnRequestResponseListener listener = new OnRequestResponseListener(REQUEST_SHARE);
		// Reports a completed share for this activity's id with the platform code from
		// snsListener.
		mShareProtocol.requestData(this, mShareProtocol.getHandleUrl(1), mShareProtocol.getHandleParams(mOptionId, zone), listener, listener);
	}

	/**
	 * One instance per request. The FLAG given to the constructor decides which branch of
	 * onResponse handles the reply.
	 */
	class OnRequestResponseListener implements ProtocolAbs.OnRespnseListener, ProtocolAbs.OnErrorListener {

		int FLAG = -1;

		public OnRequestResponseListener(int flag) {
			FLAG = flag;
		}

		@Override
		public void onError(VolleyError error) {
			// Shows the server's error body as a toast when one exists, then clears loading and
			// isCollecting whatever the request was.
			if (error.networkResponse != null && error.networkResponse.data != null) {
				showToast2s(CashDetailVActivity.this, new String(error.networkResponse.data));
			}
			stopLoading();
			isCollecting = false;
		}

		@Override
		public void onResponse(boolean success, String result) {
			stopLoading();
			switch (FLAG) {
			case REQUEST_GET_DETAIL:
				if (success) {
					ShareDetail detail = mShareProtocol.parseDetail(result, 1);
					if (detail != null) {
						// These fields are set before setLayoutData because it reads mImgURL.
						// shareState is computed before both the layout and the get-money
						// decision.
						mGetDetail = detail;
						mBusiness_ID = detail.getShop().getShopID();
						mShareContent = detail.getShareContent();
						mShareUrl = detail.getShareUrl();
						mImgURL = detail.getShop().getImageURL();

						mEnabled = detail.getEnabled();
						mStolen = detail.getStolen();
						shareState = getShareStatus();

						setLayoutData(detail, shareState);
						if (BaseApplication.hasLogined) {

							requestBusinessCollected(mBusiness_ID);

							// Get-money is requested only for state 1, because only that state
							// switches between the reward label and the plain share label.
							if (shareState == 1) {
								requestGetMoney(mOptionId);
							}

							hasRequested = true;

						}
						// Assigned last, after the layout is built.
						mDetail = detail;

					}
				} else {
					showToast2s(CashDetailVActivity.this, mShareProtocol.getResultMsg());
				}
				break;
			case REQUEST_COLLECT_OR_NOT:
				String errCode = mCollectProtocol.getResultCode();
				// Only "0000" and "0001" are handled as answers. Both are parsed for "Info" and
				// "ID", "0000" marks the shop collected and "0001" not collected. Any other code
				// shows the protocol's message.
				if (errCode.equals("0000") || errCode.equals("0001")) {

					Map<String, String> colMap = mCollectProtocol.parse(result);
					String colInfo = colMap.get("Info");
					String colID = colMap.get("ID");
					if (!TextUtils.isEmpty(colID)) {
						mCollectedID = colID;
					}
					if (!TextUtils.isEmpty(colInfo)) {
						mCollect.setText(colInfo);
					}

					if (errCode.equals("0000")) {
						hasCollected = true;
						collect(true);
					} else {
						hasCollected = false;
						collect(false);
					}

				} else {
					showToast2s(CashDetailVActivity.this, mCollectProtocol.getResultMsg());
				}

				break;
			case REQUEST_GET_MONEY:
				String moneyCode = mGetMoneyProtocol.getResultCode();
				// "0000" switches a state-1 button to the plain share label. "0001" rebuilds the
				// reward label from the detail's count and keeps state 1's look. States are
				// computed again from mEnabled and mStolen.
				if (moneyCode.equals("0000") || moneyCode.equals("0001")) {
					int state = getShareStatus();

					if (moneyCode.equals("0000")) {
						if (state == 1) {
							setShareContent(2);
						}
					} else
						if (moneyCode.equals("0001")) {

						if (mDetail != null && !TextUtils.isEmpty(mDetail.getShareButtonCount())) {
							mDefaultDown = appendShareContent(mDetail.getShareButtonCount());
							if (state == 1) {
								setShareContent(1);
							}
						}
					}

				} else {
					showToast2s(CashDetailVActivity.this, mGetMoneyProtocol.getResultMsg());

				}
				break;
			case REQUEST_COLLECT:
				if (success) {
					showToast2s(CashDetailVActivity.this, "收藏成功");
					hasCollected = true;
					collect(true);
					// Stores the new record id, so the next click can uncollect without a new
					// collected check.
					mCollectedID = mCollectOpProtocol.parseAdd(result);
					isCollecting = false;
				} else {
					showToast2s(CashDetailVActivity.this, mCollectOpProtocol.getResultMsg());
					isCollecting = false;
				}
				break;
			case REQUEST_UN_COLLECT:
				if (success) {
					showToast2s(CashDetailVActivity.this, "取消收藏");
					hasCollected = false;
					collect(false);
					// Clearing the id matters less than hasCollected being false, because the next
					// click takes the collect path.
					mCollectedID = null;
					isCollecting = false;
				} else {
					showToast2s(CashDetailVActivity.this, mCollectOpProtocol.getResultMsg());
					isCollecting = false;
				}
				break;
			case REQUEST_SHARE:
				// Branches on the share reply code. "1000" logs the user out and shows the
				// message. "0000" marks the My page for refresh and shows the success dialog with
				// the "reward" value. "1009" does nothing. Any other code shows the failed dialog.
				// A "0000" reply without "reward" shows no dialog, and a JSON parse failure is
				// only printed.
				String shareCode = mShareProtocol.getResaultCode(result);
				if (shareCode.equals("1000")) {
					BaseApplication.getInstance().logout();
					showToast2s(CashDetailVActivity.this, mShareProtocol.getResaultMsg(result));
				} else if (shareCode.equals("0000")) {

					mApplication.isMyNeedRefresh = true;
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							if (obj != null && obj.has("reward")) {
								String count = obj.getString("reward");
								shareSucceed(count);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (shareCode.equals("1009")) {

				} else {
					shareFailed();
				}
				break;

			default:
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
		case R.id.crash_detail_share_layout:
			if (loginFirst(this)) {
				showShareWindow();
			}
			break;
		case R.id.crash_detail_collect_layout:

			// Both share and collect need a login first, and loginFirst decides whether to go on.
			if (!loginFirst(this)) {
				return;
			}
			// 防多次点击请求
			if (isCollecting)
				return;
			isCollecting = true;
			// When the shop is collected but no record id is known, the guard is released and
			// nothing is sent.
			if (hasCollected) {
				if (!TextUtils.isEmpty(mCollectedID)) {
					requestUnCollect(mCollectedID);
				} else {
					isCollecting = false;
				}

			} else {
				requestCollect(mBusiness_ID);
			}
			break;
			
		case R.id.crash_detail_netImageView:
			startToZoom();
			break;
		case R.id.crash_detail_shopTab:
			openMap();
			break;
		case R.id.crash_detail_call:
			if (mDetail != null) {
				ShopBean shop = mDetail.getShop();
				if (shop != null && !TextUtils.isEmpty(shop.getShopTel())) {
					showCallDialog(shop.getShopTel());
				}
			}

			break;
		case R.id.dialog_call_no:
			mCallDialog.dismiss();
			break;
		// Dials the shop number read again from mDetail, not the number the dialog was built with.
		case R.id.dialog_call_yes:
			mCallDialog.dismiss();
			IntentUtils.call(this, mDetail.getShop().getShopTel());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

}
