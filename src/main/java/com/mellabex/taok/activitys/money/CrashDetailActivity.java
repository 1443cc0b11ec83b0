/*
 * Shows the detail page for one cash-reward share offer. bindData reads the "ID" extra, and
 * requestData fetches the offer; its response fills the header image, shop info, description
 * gallery, collect button and share button. Every network call gets its own
 * OnRequestResponseListener, whose flag picks a branch in onResponse: 0 detail, 1 is-collected
 * check, 2 reward-claimed check, 3 collect, 4 uncollect, 5 share report. The login-only checks run
 * right after the detail arrives or on a later onResume, and hasRequested keeps them from running
 * twice. Sharing goes through the Umeng service, and mSnsListener reports a finished share back to
 * the server.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.WebInfActivity;
import com.mellabex.taok.adapters.HorizontalGalleryAdapter;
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
import com.mellabex.taok.utils.FrescoDisplayUtils;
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
 * 现金 -> 详情
 * 
 */
public class CrashDetailActivity extends BaseActivity implements View.OnClickListener {

	FrescoImageView mNetImageView;
	ImageView mCall;
	RelativeLayout mShareLayout, mCollectLayout;
	TextView mShopName, mCommTab, mAddress;
	TextView mShareUp, mShareDown, mCollect;
	TopBar mTopBar;

	/**
	 * Icons for the collect button; initTopDrawables gives them 50x50 bounds, which
	 * setCompoundDrawables needs to draw them.
	 */
	Drawable DRAWABLE_COLLECTED, DRAWABLE_UNCOLLECTED;
	ShareSelectDialog mShareWindow;
	VolleyUtils utils;
	CallDialog mCallDialog;

	// 分享成功与失败的提示框
	ShareSucceedDialog mShareSDialog;
	ShareFailedDialog mShareFDialog;

	String mDefaultUp = "赶快分享，赚钱！";// 默认上面的文字
	/**
	 * Lower share-button text built by appendShareContent; for a share count of "1" it becomes "分享
	 * +1元", and it is null when the count is empty.
	 */
	String mDefaultDown;
	// 顶部商家信息
	ShareProtocol mShareProtocol;
	// 商家详情
	ShareDetail mDetail;
	/**
	 * Becomes true once the login-only requests (collect state and reward claimed) have been sent,
	 * so onResume does not send them again; bindData resets it.
	 */
	boolean hasRequested = false;
	// 收藏商家
	IsShopCollectedProtocol mCollectProtocol;
	/**
	 * hasCollected drives which request a collect tap sends; mCollectedID is the server id of the
	 * collect record, which is required to cancel it and is cleared after a successful cancel.
	 */
	boolean hasCollected;
	String mCollectedID;

	// 是否领取过奖励
	IsHostGetMoneyProtocol mGetMoneyProtocol;

	// 现金奖励的ID
	String mOptionId;
	// 商家ID
	String mBusiness_ID;

	// 收藏/取消收藏
	ShopCollectOpProtocol mCollectOpProtocol;
	boolean isCollectClicked = false;

	// 上传分享成功
	boolean isShareClicked = false;
	// 图片
	private ScrollViewContainer mScrollContainer;

	// 商家图片描述
	private RelativeLayout mLayoutDescImages, mLayoutClick, mLayoutDescTab;
	private TextView mTvDescContent;// 图文详细介绍
	private HorizontalScrollGridView mHorizontalGridView;
	private ImageView mIvDescArrow;// 展开与收缩

	private WebView mBottomWebView;// 下面的WebView
	private ShareDetail mGetDetail;
	private String mImgURL;// 网络图片URL
	private String mShareUrl;// 分享的URL
	private String mShareContent;// 分享的内容
	/**
	 * mEnabled and mStolen come from the detail response, and getShareStatus combines them into
	 * shareState.
	 */
	private int mEnabled;
	private int mStolen;
	private int shareState;
	/**
	 * Blocks overlapping collect/uncollect requests; it is cleared by every flag 3 or 4 response,
	 * by any onError, and when no collect id is known.
	 */
	private boolean isCollecting = false;
	/**
	 * Thumbnail attached to every share, filled asynchronously by downloadBitmap or with the
	 * default shop image, and recycled in onDestroy.
	 */
	private Bitmap mShareBitmap;
	View mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_detail);
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("", "-----现金详情OnDestroy-----");
		mCall.setImageDrawable(null);
		mTopBar.clearMemory();
		if (DRAWABLE_COLLECTED != null) {
			DRAWABLE_COLLECTED = null;
		}
		if (DRAWABLE_UNCOLLECTED != null) {
			DRAWABLE_UNCOLLECTED = null;
		}
		if (mShareBitmap != null) {
			mShareBitmap.recycle();
			mShareBitmap = null;
		}

		// Requests a collection and then logs the maximum and free heap, so memory can be checked
		// after this page's images are released.
		System.gc();
		Log.i("清理之后", "----总内存： "
				+ unitMomery(Runtime.getRuntime().maxMemory()) + ", 剩余内存： "
				+ unitMomery(Runtime.getRuntime().freeMemory()));

	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.crash_detail_topBar);
		mNetImageView = (FrescoImageView) findViewById(R.id.crash_detail_netImageView);

		mCall = (ImageView) findViewById(R.id.crash_detail_call);
		mShareLayout = (RelativeLayout) findViewById(R.id.crash_detail_share_layout);
		mCollectLayout = (RelativeLayout) findViewById(R.id.crash_detail_collect_layout);
		mShopName = (TextView) findViewById(R.id.crash_detail_shopName);
		mCommTab = (TextView) findViewById(R.id.crash_detail_shopTab);
		mAddress = (TextView) findViewById(R.id.crash_detail_address);

		mShareUp = (TextView) findViewById(R.id.crash_detail_share_up);
		mShareDown = (TextView) findViewById(R.id.crash_detail_share_down);
		mCollect = (TextView) findViewById(R.id.crash_detail_collect);

		mIvDescArrow = (ImageView) findViewById(R.id.cash_detail_desc_arrow);
		mTvDescContent = (TextView) findViewById(R.id.cash_detail_desc_content);
		mLayoutDescImages = (RelativeLayout) findViewById(R.id.cash_detail_desc_images_layout);
		mLayoutClick = (RelativeLayout) findViewById(R.id.cash_detail_desc_click_layout);
		mLayoutDescTab = (RelativeLayout) findViewById(R.id.cash_detail_desc_tab_layout);
		mHorizontalGridView = (HorizontalScrollGridView) findViewById(R.id.cash_detail_desc_images);
		mBottomWebView = (WebView) findViewById(R.id.cash_detail_imgcon_web);
		mScrollContainer = (ScrollViewContainer) findViewById(R.id.cash_detail_scroll_container);
		mLine = findViewById(R.id.crash_detail_pl);

		mNetImageView.setAspectRatio(1.5f);
		// 设置滑动容器的头部高（标题栏+头部布局）
		mScrollContainer
				.setHeaderHeight((int) mResource
						.getDimension(R.dimen.common_topbar_height) + 180);
		ViewUtils.setWebView(mBottomWebView);
	}

	/**
	 * 设置商家图文简介（描述）
	 * 
	 * @param detail
	 */
	private void setShopDescription(ShareDetail detail) {
		// 详细介绍
		String mInstroduction = detail.getIntroduction();
		// An empty introduction hides both the tab and the text, not just the text.
		if (!TextUtils.isEmpty(mInstroduction)) {
			mTvDescContent.setText(mInstroduction);
		} else {
			mLayoutDescTab.setVisibility(View.GONE);
			mTvDescContent.setVisibility(View.GONE);
		}

		// 商家图片描述
		List<AdInfo> data = detail.getAdInfoList();
		// A null or empty image list hides the whole gallery row.
		if (data == null || data.size() == 0) {
			mLayoutDescImages.setVisibility(View.GONE);
		} else {
			HorizontalGalleryAdapter mAdapter = new HorizontalGalleryAdapter(
					this, data, false,
					mHorizontalGridView.getItemWidth(this));
			mHorizontalGridView.setAdapter(this, mAdapter, data.size());
			mHorizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 大图预览
					List<AdInfo> mTemp = mGetDetail.getAdInfoList();
					if (mTemp != null && mTemp.size() > 0) {
						List<String> mUrlData = CommonUtils
								.getStringList(mTemp);
						if (!CommonUtils.isBlank(mUrlData)) {
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("data",
									(ArrayList<String>) mUrlData);
							bundle.putInt("index", position);
							startActivity(CrashDetailActivity.this,
									ImagesPreViewPagerActivity.class, bundle);
						}
					}
				}
			});
		}

		// 点击展示图文详情页
		mLayoutClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGetDetail != null
						&& !TextUtils.isEmpty(mGetDetail.getTargetURL())) {
					// 点击展示，图文详情————>网页
					Bundle bundle = new Bundle();
					bundle.putString("URL", mGetDetail.getTargetURL());
					startActivity(CrashDetailActivity.this,
							WebInfActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers a detail that loaded while logged out: after the user logs in and returns, the
		// checks run here. mBusiness_ID is only set by the detail response, so nothing is sent
		// before it arrives.
		if (BaseApplication.hasLogined && !hasRequested
				&& !TextUtils.isEmpty(mOptionId)
				&& !TextUtils.isEmpty(mBusiness_ID)) {
			// 判断是否收藏
			requestBusinessCollected(mBusiness_ID);
			// 判断现金奖励是否领取
			if (shareState == 1) {
				requestGetMoney(mOptionId);
			}
			hasRequested = true;
		}
	}

	@Override
	protected void request() {

	}

	void reMeature(String text) {
		// Past 12 characters, the name gets a fixed 180dp width and wrap-content height, so it
		// wraps onto more lines instead of widening. The text argument is not read.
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
				// The top bar's left button closes the page through finishA.
				finishA();
			}
		});

		mNetImageView.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mCommTab.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mLayoutClick.setOnClickListener(this);
	}

	// 友盟分享
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private UmengShareUtils mUmShareUtils;
	// 是否分享
	private boolean shareFlag = false;

	@Override
	protected void bindData() {

		// The drawables must exist before setLayoutData calls collect(false) on the detail
		// response.
		initTopDrawables();
		mUmShareUtils = new UmengShareUtils();
		mUmShareUtils.init(this, mController);
		// The launching intent must carry the reward id under "ID"; it drives the detail request
		// and, later, the reward and share-report requests.
		mOptionId = this.getIntent().getExtras().getString("ID");

		hasRequested = false;
		requestData(mOptionId);
	}

	void initTopDrawables() {
		DRAWABLE_COLLECTED = mResource.getDrawable(R.drawable.icon_collected);
		DRAWABLE_UNCOLLECTED = mResource
				.getDrawable(R.drawable.icon_uncollected);
		DRAWABLE_COLLECTED.setBounds(0, 0, 50, 50);
		DRAWABLE_UNCOLLECTED.setBounds(0, 0, 50, 50);
	}

	void setLayoutData(ShareDetail item, int state) {
		if (!TextUtils.isEmpty(mImgURL)) {
			// The image is shown through Fresco and also downloaded separately as a 40x40 bitmap
			// for share thumbnails.
			FrescoDisplayUtils.displayImage(mImgURL, mNetImageView);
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
			// 社区标签
			if (!TextUtils.isEmpty(item.getCommunity())) {
				// The community tag is shown only when the detail has one.
				mCommTab.setVisibility(View.VISIBLE);
				mCommTab.setText(item.getCommunity());
			} else {
				mCommTab.setVisibility(View.GONE);
			}
		}

		setShopDescription(item);

		// 收藏，取消收藏
		collect(false);

		mDefaultDown = appendShareContent(item.getShareButtonCount());
		// 设置分享文字
		setShareContent(state);

		// 优化显示
		reMeature(mShopName.getText().toString());

		mBottomWebView.loadUrl("http://www.baidu.com/");
	}

	private void downloadBitmap(String url) {
		// Every failure path (empty URL, null bitmap, Volley error, thrown exception) falls back
		// to the default shop image, so a share after the download finishes always has a
		// thumbnail.
		if (TextUtils.isEmpty(url)) {
			setDefaultShateImage();
		} else {
			try {
				VolleyUtils.getInstance(this).requestImage(url, 40, 40,
						new VolleyUtils.OnImageDownloadListener() {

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

	private void setDefaultShateImage() {
		Drawable mDraw = getResources()
				.getDrawable(R.drawable.details_default_img);// 商家默认图片
		// Converts the default shop drawable into the bitmap used as the share thumbnail.
		mShareBitmap = BitmapUtils.getBitmapFromDrawable(mDraw);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crash_detail_share_layout:// 分享
			// Sharing opens only when loginFirst returns true.
			if (loginFirst(this)) {
				showShareWindow();
			}
			break;
		case R.id.crash_detail_collect_layout:// 收藏/取消收藏
			if (loginFirst(this)) {
				// While a collect request is in flight, further taps do nothing. Cancelling needs
				// the collect record id; without one, the flag is reset at once so later taps
				// still work.
				if (!isCollecting) {
					isCollecting = true;

					if (hasCollected) {// 已经收藏，去取消收藏
						if (!TextUtils.isEmpty(mCollectedID)) {
							requestUnCollect(mCollectedID);
						} else {
							isCollecting = false;
						}
					} else {// 收藏
						requestCollect(mBusiness_ID);
					}
				}
			}
			break;
		case R.id.crash_detail_netImageView:// 放大图片
			startToZoom();
			break;
		case R.id.crash_detail_shopTab:
			openMap();
			break;
		case R.id.crash_detail_call:// 致电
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
		// Yes dials the number of the shop in mDetail, which is non-null here because the dialog
		// is only shown when mDetail is set.
		case R.id.dialog_call_yes:
			// 致电
			mCallDialog.dismiss();
			IntentUtils.call(this, mDetail.getShop().getShopTel());
			break;
		default:
			break;
		}
	}

	void showCallDialog(String tel) {
		// The dialog is built once with the first number it is given; later calls reuse that text.
		if (mCallDialog == null) {
			mCallDialog = new CallDialog(this, "是否致电： " + tel);
		}
		mCallDialog.show();
	}

	void shareSucceed(String count) {
		// The dialog is built once, with the first reward count; later successes show that same
		// text. Its collect action either warns that the shop is already collected or sends a
		// collect request.
		if (mShareSDialog == null) {
			mShareSDialog = new ShareSucceedDialog(this, count, "元现金");
			mShareSDialog.show();
			mShareSDialog
					.setOnCollectListener(new ShareSucceedDialog.OnCollectListener() {

						@Override
						public void onCollect() {
							// 去收藏
							mShareSDialog.dismiss();
							if (hasCollected) {
								showToast2s(CrashDetailActivity.this,
										"你已经收藏过了");
							} else {
								requestCollect(mBusiness_ID);
							}
						}
					});
		} else {
			mShareSDialog.show();
		}
	}

	void shareFailed() {
		// Shown when the server answers 2002; "check more" closes the dialog and finishes the
		// page.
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
		} else {
			mShareFDialog.show();
		}
	}

	@SuppressWarnings("deprecation")
	void collect(boolean isCollected) {
		if (isCollected) {
			mCollect.setText("取消收藏");
			mCollect.setCompoundDrawables(null, DRAWABLE_COLLECTED, null, null);
		} else {
			mCollect.setText("收藏店铺");
			mCollect.setCompoundDrawables(null, DRAWABLE_UNCOLLECTED, null,
					null);
		}
	}

	void startToZoom() {
		// The preview opens only once the detail has supplied an image URL.
		if (!TextUtils.isEmpty(mImgURL)) {
			Bundle bundle = new Bundle();
			bundle.putString("url", mImgURL);
			startActivity(this, ImagePreViewActivity.class, bundle);
		}
	}

	void openMap() {
		// 启动跳转
		startActivity(this, CommunityMapActivity.class, null, 1);
	}

	/** 选择分享目标 */
	void showShareWindow() {
		// The dialog is created once and toggled on each tap; its listener is set again each time.
		// Each choice dismisses it, sets shareFlag so mSnsListener will report the share, loads
		// the content, URL and thumbnail for that platform, then starts the share.
		if (mShareWindow == null) {
			mShareWindow = new ShareSelectDialog(this);
		}
		mShareWindow.toggle();
		mShareWindow
				.setOnShareListener(new ShareSelectDialog.OnShareListener() {
					@Override
					public void shareToTecent() {
						// 分享到朋友圈
						mShareWindow.dismiss();
						// 先关闭 再分享
						shareFlag = true;
						mUmShareUtils.setShareToCircle(CrashDetailActivity.this, mShareContent,
								mShareUrl, mShareBitmap);
						mUmShareUtils.share(CrashDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, mSnsListener);
					}

					@Override
					public void shareToSina() {
						// 分享到新浪
						mShareWindow.dismiss();
						shareFlag = true;
						mUmShareUtils.setShareToSina(CrashDetailActivity.this, mShareContent,
								mShareUrl, mShareBitmap);
						mUmShareUtils.share(CrashDetailActivity.this, SHARE_MEDIA.SINA, mSnsListener);
					}

					@Override
					public void shareToQQZone() {
						// 分享到空间
						mShareWindow.dismiss();
						// 先关闭窗口，再分享
						shareFlag = true;
						mUmShareUtils.setShareToQQZone(CrashDetailActivity.this, mShareContent,
								mShareUrl, mShareBitmap);
						mUmShareUtils.share(CrashDetailActivity.this, SHARE_MEDIA.QZONE, mSnsListener);

					}
				});
	}

	private String appendShareContent(String value) {
		// For "2" this returns "分享 +2元"; an empty count gives null, which a TextView shows as
		// empty.
		return TextUtils.isEmpty(value) ? null : "分享" + " +" + value + "元";
	}

	private int getShareStatus() {
		// -1：错误 0：未投放 1：分享赚钱 3：分享-已关闭
		int status = -1;
		// Traced: enabled 0 gives 0; enabled 1 with stolen 0 gives 1; enabled 1 with stolen 1
		// gives 3; any other pair stays -1, which setShareContent ignores. It never returns 2.
		if (mEnabled == 0) {
			// 未投放
			status = 0;
		} else if (mEnabled == 1) {
			if (mStolen == 0) {// 分享-(分享赚钱———>已分享)
				status = 1;
			} else if (mStolen == 1) {
				status = 3;
			}
		}
		return status;
	}

	/**
	 * 分享按钮点击
	 * 
	 * @param state
	 *            0表示未投放；1分享赚钱；2已分享；3分享按钮禁用
	 * 
	 */
	private void setShareContent(int state) {
		switch (state) {
		case 0:
			// 未投放 [不可用]
			mShareLayout.setBackgroundColor(Color.parseColor("#AAFF573C"));
			mShareLayout.setEnabled(false);
			mShareUp.setText(mDefaultUp);
			mShareDown.setText(mDefaultDown);
			mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
			break;
		case 1:
			// 分享，可以使用
			mShareLayout
					.setBackgroundResource(R.drawable.selector_money_detail_share);
			mShareUp.setText(mDefaultUp);
			mShareDown.setText(mDefaultDown);// +1元
			mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
			break;
		case 2:
			// 已分享
			mShareLayout
					.setBackgroundResource(R.drawable.selector_money_detail_share);
			mShareUp.setText(mDefaultUp);
			mShareDown.setText("分享");
			mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
			break;
		case 3:
			// 分享按钮禁用
			mShareLayout
					.setBackgroundResource(R.drawable.selector_money_detail_collect);
			// Hides the upper line and centres the lower text in the button.
			mShareUp.setVisibility(View.GONE);
			mShareDown.setText("分享");
			mShareDown.setTextColor(Color.parseColor("#FF6B6F78"));
			// 在水平和垂直方向居中显示
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mShareDown.getLayoutParams();
			p1.addRule(RelativeLayout.CENTER_IN_PARENT);
			mShareDown.setLayoutParams(p1);
			break;
		default:
			// 0表示未投放；1分享赚钱；2已分享；3分享按钮禁用
			break;
		}
	}

	/* 请求现金奖励详情 */
	void requestData(String operId) {
		// The protocol is created lazily and reused, and requestShareSuccess also uses it.
		// startLoading is paired with the stopLoading at the start of both listener callbacks.
		if (mShareProtocol == null) {
			mShareProtocol = new ShareProtocol();
		}

		startLoading(this);
		OnRequestResponseListener listener = new OnRequestResponseListener(0);
		mShareProtocol.requestData(this,
				mShareProtocol.getDetailUrl(1),
				mShareProtocol.getDetailParams(operId), listener, listener);
	}

	/* 判断当前商家是否被收藏 */
	void requestBusinessCollected(String businessId) {
		if (mCollectProtocol == null) {
			mCollectProtocol = new IsShopCollectedProtocol();
		}

		// Flag 1: the answer sets hasCollected, mCollectedID and the button.
		OnRequestResponseListener listener = new OnRequestResponseListener(1);
		mCollectProtocol.requestData(this, mCollectProtocol.getUrl(),
				mCollectProtocol.getParams(businessId), listener, listener);
	}

	/* 判断当前现金奖励是否被领取 */
	void requestGetMoney(String actId) {
		// Sent only when shareState is 1; flag 2 switches the button between states 1 and 2.
		if (mGetMoneyProtocol == null) {
			mGetMoneyProtocol = new IsHostGetMoneyProtocol();
		}

		OnRequestResponseListener listener = new OnRequestResponseListener(2);
		mGetMoneyProtocol.requestData(this, mGetMoneyProtocol.getCrashUrl(),
				mGetMoneyProtocol.getParams(actId), listener, listener);
	}

	/* 收藏 */
	void requestCollect(String businessId) {
		if (mCollectOpProtocol == null) {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		// Flag 3: on success, the new collect record id is stored for a later cancel.
		OnRequestResponseListener listener = new OnRequestResponseListener(3);
		mCollectOpProtocol.requestData(this,
				mCollectOpProtocol.getCollectUrl(),
				mCollectOpProtocol.getAddParams(businessId), listener, listener);
	}

	/* 取消收藏 */
	void requestUnCollect(String collectID) {
		if (mCollectOpProtocol == null) {
			mCollectOpProtocol = new ShopCollectOpProtocol();
		}
		// Cancelling sends the collect record id, not the business id; flag 4 handles the answer.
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
			// Only a share started from this page's dialog with status 200 is reported; any other
			// platform maps to -1.
			if (shareFlag && stCode == 200) {
				requestShareSuccess(platform == SHARE_MEDIA.SINA ? 1 : platform == SHARE_MEDIA.WEIXIN_CIRCLE ? 2
						: platform == SHARE_MEDIA.QZONE ? 3 : -1);
			}
			// Cleared after every completion, so a repeated callback cannot report the same share
			// twice.
			shareFlag = false;
		}
	};

	/* 上传分享成功 */
	void requestShareSuccess(int zone) {
		if (mShareProtocol == null) {
			mShareProtocol = new ShareProtocol();
		}
		// Flag 5 reports the reward id with the platform code; the answer shows the success or
		// failed dialog.
		OnRequestResponseListener listener = new OnRequestResponseListener(5);
		mShareProtocol.requestData(this,
				mShareProtocol.getHandleUrl(1),
				mShareProtocol.getHandleParams(mOptionId, zone), listener,
				listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Umeng's SSO login returns through onActivityResult, so the result is passed to the
		// handler registered for that request code; other codes are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("share callBack--->", "requestCode:" + requestCode
					+ "\n resultCode: " + resultCode + "\n data:" + data);

		}
	}

	/**
	 * One instance per request, registered as both the success and the error listener; FLAG, set
	 * by the caller, selects the branch in onResponse.
	 */
	class OnRequestResponseListener implements
			ProtocolAbs.OnRespnseListener, ProtocolAbs.OnErrorListener {
		int FLAG = -1;

		public OnRequestResponseListener(int flag) {
			FLAG = flag;
		}

		@Override
		public void onError(VolleyError error) {
			// 超时或无网络时没有响应体
			if (error.networkResponse != null
					&& error.networkResponse.data != null) {
				showToast2s(CrashDetailActivity.this,
						new String(error.networkResponse.data));
			}
			stopLoading();
			isCollecting = false;
		}

		@Override
		public void onResponse(boolean success, String result) {
			stopLoading();
			switch (FLAG) {
			case 0:
				if (success) {
					ShareDetail detail = mShareProtocol.parseDetail(result, 1);
					if (detail != null) {
						mGetDetail = detail;
						// mBusiness_ID must be set before the collect check here, in onResume or
						// on a collect tap.
						mBusiness_ID = detail.getShop().getShopID();
						mShareContent = detail.getShareContent();
						mShareUrl = detail.getShareUrl();
						mImgURL = detail.getShop().getImageURL();
						mEnabled = detail.getEnabled();
						mStolen = detail.getStolen();
						// 分享状态
						shareState = getShareStatus();
						setLayoutData(detail, shareState);

						// When logged in, the checks run immediately and are marked done;
						// otherwise onResume runs them after login.
						if (BaseApplication.hasLogined) {
							// 判断是否收藏
							requestBusinessCollected(mBusiness_ID);
							// 判断现金奖励是否领取
							if (shareState == 1) {
								requestGetMoney(mOptionId);
							}
							hasRequested = true;
						}
						// mDetail is set after setLayoutData, but before any flag 2 answer can
						// arrive, so that branch can read the share count from it.
						mDetail = detail;
					}
				} else {
					showToast2s(CrashDetailActivity.this,
							mShareProtocol.getResultMsg());
				}
				break;
			case 1:
				String errCode = mCollectProtocol.getResultCode();

				// "0000" means collected and "0001" not collected; both may carry an "Info" label
				// and an "ID" collect record id. Any other code shows the server message.
				if (errCode.equals("0000") || errCode.equals("0001")) {
					Map<String, String> colMap = mCollectProtocol
							.parse(result);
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
					} else {// 0001未收藏

						hasCollected = false;
						collect(false);
					}
				} else {
					showToast2s(CrashDetailActivity.this,
							mCollectProtocol.getResultMsg());
				}
				break;
			case 2:
				String errCode1 = mGetMoneyProtocol.getResultCode();
				// "0000" means the reward was already claimed (state 2). "0001" restores the
				// reward label and state 1, but only when the share count is non-empty.
				if (errCode1.equals("0000") || errCode1.equals("0001")) {
					if (errCode1.equals("0000")) {
						// 已经领取
						setShareContent(2);
					} else if (errCode1.equals("0001")) {
						if (mDetail != null) {
							if (!TextUtils.isEmpty(mDetail
									.getShareButtonCount())) {
								mDefaultDown = appendShareContent(mDetail
										.getShareButtonCount());
								setShareContent(1);
							}
						}
					}
				} else {
					showToast2s(CrashDetailActivity.this,
							mGetMoneyProtocol.getResultMsg());
				}
				break;
			case 3:
				if (success) {
					showToast2s(CrashDetailActivity.this, "收藏成功");
					hasCollected = true;
					collect(true);
					// parseAdd gives the new collect record's id, which a later cancel needs.
					mCollectedID = mCollectOpProtocol.parseAdd(result);
					isCollecting = false;

				} else {
					showToast2s(CrashDetailActivity.this,
							mCollectOpProtocol.getResultMsg());
					isCollecting = false;

				}
				break;
			case 4:
				if (success) {
					showToast2s(CrashDetailActivity.this, "取消收藏");
					hasCollected = false;
					collect(false);
					// With the id cleared, a later collect tap sends a new collect request instead
					// of a cancel.
					mCollectedID = null;
					isCollecting = false;
				} else {
					showToast2s(CrashDetailActivity.this,
							mCollectOpProtocol.getResultMsg());
					isCollecting = false;

				}
				break;
			case 5:
				// 返回的错误码："0000"-成功分享，"2002"-只能分享一次
				String errCode2 = mShareProtocol.getResaultCode(result);
				if (errCode2.equals("0000") || errCode2.equals("2002")) {

					if (errCode2.equals("0000")) {
						mApplication.isMyNeedRefresh = true;// 触发我的，刷新数据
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
					} else if (errCode2.equals("2002")) {
						shareFailed();
					}
				} else {

					showToast2s(CrashDetailActivity.this,
							mShareProtocol.getResultMsg());
				}
				break;
			default:

				break;
			}

		}
	}

}
