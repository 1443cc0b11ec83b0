/*
 * Shows an offer's detail in a two-page vertical pager. The top page holds shop info, validity,
 * rules, a description and an image gallery; the bottom page is a WebView that loads the detail
 * URL the first time it is paged to. bindData reads the offer ID and type from the intent and
 * calls requestData. Each protocol request gets its own OnRequestResponseListener, whose numeric
 * flag picks the branch that handles the reply. The detail branch fills the layout, computes the
 * share state and, when logged in, chains the collected and reward checks. Collect and share state
 * sit in fields shared by the click handlers, the response branches and the Umeng share callback,
 * and a successful share is reported to the server, whose reply opens a reward or failure dialog.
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
import android.util.Log;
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

/**
 * 优惠详情页：上页为店铺信息，下页为图文详情网页。
 * 分享状态（getShareStatus）：
 * Enabled == 0                  -> 0，分享按钮置灰且不可点击
 * Enabled == 1 && Stolen == 0   -> 1，默认分享状态
 * Enabled == 1 && Stolen == 1   -> 3，收藏样式的分享按钮
 * 其它                           -> -1
 */
public class PrefDetailVActivity extends BaseActivity implements View.OnClickListener {

    VolleyUtils utils;

    /**
     * Lower line of the share button, built by appendShareContent from the detail's share count;
     * null when that count is empty. Set in setLayoutData and rebuilt by response branch 2 when
     * the reward check returns "0001".
     */
    String mDefaultDown;
    /**
     * Upper line of the share button, shown by share states 0, 1 and 2.
     */
    String mDefaultUp = "赶快分享，赚钱！";

    /**
     * Whether the current user has collected this shop. Set by response branches 1, 3 and 4.
     * onClick reads it to choose between collect and uncollect, and the reward dialog reads it to
     * decide whether to send a collect request.
     */
    boolean hasCollected;
    /**
     * 危险标识：是否已经请求过收藏-获取Money
     */
    boolean hasRequested = false;
    /**
     * 标识：收藏按钮是否点击-取消收藏还是收藏
     */
    boolean isCollectClicked = false;
    /**
     * 标识：分享按钮是否点击-分享还是分享赚Money
     */
    boolean isShareClicked = false;
    /**
     * 是否在收藏中（防止重复点击）
     */
    boolean isCollecting = false;

    /**
     * from 2:优惠劵  3：会员卡
     **/
    int mFrom = 0;

    /**
     * 收藏ID
     */
    String mCollectedID;
    /**
     * 商家ID
     */
    String mBusiness_ID;
    /**
     * 活动ID
     */
    String mOptionId;
    /**
     * Shop image URL taken from the detail. It feeds the top image, the share bitmap download and
     * the zoom preview; when it is empty, none of the three happen.
     */
    String mImgURL;
    /**
     * Built in initTopDrawables with fixed bounds so setCompoundDrawables can draw it; onDestroy
     * drops the reference.
     */
    Drawable DRAWABLE_COLLECTED;
    Drawable DRAWABLE_UNCOLLECTED;
    /**
     * Shown whenever the bottom WebView starts a page, and dismissed on finish, on error and in
     * onDestroy.
     */
    private ProgressDialog mPageDialog;

    TopBar mTopBar;
    RelativeLayout mCollectLayout;
    /**
     * Share button container; setShareContent changes its background, and state 0 also disables
     * it.
     */
    RelativeLayout mShareLayout;
    TextView mCollect;
    /**
     * Upper and lower text lines of the share button, both driven by setShareContent.
     */
    TextView mShareUp;
    TextView mShareDown;

    // ============================================================================
    private ShareDetail mGetDetail;
    /**
     * Built once in setLayoutData from mViews.
     */
    private MyPagerAdapter mAdapter;
    /**
     * Pager pages in order: the top page always comes first, and the bottom web page is second
     * only when the detail has a target URL and isViewPagerCanFling is still true.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * Cleared by setShopDescription when the introduction is empty. setLayoutData then leaves the
     * web page out of the pager.
     */
    private boolean isViewPagerCanFling = true;
    /**
     * ViewPager
     */
    private VerticalViewPager mViewPager;
    /**
     * Top View
     */
    private View mTopView;
    /**
     * Bottom View
     */
    private View mBottomView;
    /**
     * 顶部图片
     */
    FrescoImageView mNetImageView;
    /**
     * 商铺名
     */
    TextView mShopName;
    /**
     * 社区
     */
    TextView mCommTab;
    /**
     * 位置
     */
    TextView mAddress;
    /**
     * 电话
     */
    ImageView mCall;
    /**
     * 使用规则展开箭头
     */
    ImageView mRuleMore;
    /**
     * 有效期
     */
    TextView mValidity;
    /**
     * 使用规则
     */
    TextView mRule;
    /**
     * 有效期布局
     */
    TextView mValidTab;
    /**
     * 使用规则布局
     */
    RelativeLayout mRuleTab;
    /**
     * 查看详情图片前面的小箭头
     */
    private ImageView mIvDescArrow;
    /**
     * 封装图片
     */
    private RelativeLayout mLayoutDescImages;
    /**
     * 商家描述
     */
    private TextView mTvDescContent;
    /**
     * 查看详情布局
     */
    private RelativeLayout mLayoutClick;
    /**
     * 查看详情tab
     */
    private RelativeLayout mLayoutDescTab;
    /**
     * 多张图片的展示gridview
     */
    private HorizontalScrollGridView mHorizontalGridView;
    View mLine;

    /**
     * 底页的加载网页
     */
    private WebView mBottomWebView;
    /**
     * Detail kept for later clicks and replies. It is assigned at the very end of response branch
     * 0, so it stays null until the first detail is parsed. It guards the target URL load, the
     * call button and branch 2's share-count refresh.
     */
    ShareDetail mDetail;

    /**
     * Raw share flags from the detail; getShareStatus maps them to a share state.
     */
    private int mEnabled, mStolen;

    /**
     * 当前分享状态
     */
    private int shareState;

    /**
     * Protocols are created lazily on first use and reused. The response branches read the result
     * code and message back from the same stored instance that sent the request.
     */
    ShareProtocol mShareProtocol;
    IsShopCollectedProtocol mCollectProtocol;
    ShopCollectOpProtocol mCollectOpProtocol;
    IsHostGetMoneyProtocol mGetMoneyProtocol;

    /**
     * Dialogs are created on first need and reused afterwards.
     */
    ShareSelectDialog mShareWindow;
    ShareSucceedDialog mShareSDialog;
    ShareFailedDialog mShareFDialog;
    CallDialog mCallDialog;

    /**
     * Created in bindData and bound to mController; it fills share content and posts to the chosen
     * platform.
     */
    private UmengShareUtils mUmShareUtils;
    /**
     * 分享内容
     */
    private String mShareContent;
    /**
     * 分享URL
     */
    private String mShareUrl;
    /**
     * 分享的图片
     */
    private Bitmap mShareBitmap;

    /**
     * 分享图片成功后，返还给用户的赚到的金钱
     */
    private String mSharedValue;

    /**
     * 是否已经调出分享界面
     */
    private boolean shareFlag = false;
    /**
     * 是否已经加载过网页
     */
    private boolean isUrlLoaded = false;
    /***
     * 规则条数是否展开
     */
    private boolean isRuleOpen = false;

    private String mShareButtonContent;

    // ================================友盟分享==================================================

    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_detail_v);
        init();
    }

    /**
     * Releases UI resources. The page dialog is dismissed so no window outlives the activity, the
     * call icon and top bar images are cleared, the drawable references are dropped, and the share
     * bitmap is recycled to free its pixels; after this, mShareBitmap is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPageDialog != null) {
            mPageDialog.dismiss();
        }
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
        System.gc();
    }

    /**
     * Finds the bottom-bar views in the activity layout, then inflates the two pager pages and
     * finds their children. The pages are not attached to anything until setLayoutData hands them
     * to the pager adapter.
     */
    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.vr_detail_topBar);

        mViewPager = (VerticalViewPager) findViewById(R.id.pref_detail_viewpager);
        mShareLayout = (RelativeLayout) findViewById(R.id.vr_detail_share_layout);
        mCollectLayout = (RelativeLayout) findViewById(R.id.vr_detail_collect_layout);
        mShareUp = (TextView) findViewById(R.id.vr_detail_share_up);
        mShareDown = (TextView) findViewById(R.id.vr_detail_share_down);
        mCollect = (TextView) findViewById(R.id.vr_detail_collect);
        // Inflated without a parent because the pager adapter attaches them later.
        mTopView = mInflater.inflate(R.layout.pref_detail_top, null);
        mBottomView = mInflater.inflate(R.layout.pref_detail_bottom, null);

        // 顶页布局
        mNetImageView = (FrescoImageView) mTopView.findViewById(R.id.vr_detail_netImageView);
        mCall = (ImageView) mTopView.findViewById(R.id.vr_detail_call);
        mRuleMore = (ImageView) mTopView.findViewById(R.id.vr_detail_rule_arrow);
        mShopName = (TextView) mTopView.findViewById(R.id.vr_detail_shopName);
        mCommTab = (TextView) mTopView.findViewById(R.id.vr_detail_shopTab);
        mAddress = (TextView) mTopView.findViewById(R.id.vr_detail_address);
        mValidity = (TextView) mTopView.findViewById(R.id.vr_detail_validity);
        mValidTab = (TextView) mTopView.findViewById(R.id.vr_detail_validity_layout);
        mRule = (TextView) mTopView.findViewById(R.id.vr_detail_rule);
        mRuleTab = (RelativeLayout) mTopView.findViewById(R.id.vr_detail_rule_layout);
        mIvDescArrow = (ImageView) mTopView.findViewById(R.id.vr_detail_desc_arrow);
        mTvDescContent = (TextView) mTopView.findViewById(R.id.vr_detail_desc_content);
        mLayoutDescImages = (RelativeLayout) mTopView.findViewById(R.id.vr_detail_desc_images_layout);
        mLayoutClick = (RelativeLayout) mTopView.findViewById(R.id.vr_detail_desc_click_layout);
        mLayoutDescTab = (RelativeLayout) mTopView.findViewById(R.id.vr_detail_desc_tab_layout);
        mHorizontalGridView = (HorizontalScrollGridView) mTopView.findViewById(R.id.vr_detail_desc_images);
        mLine = mTopView.findViewById(R.id.vr_detail_pl);

        // 底页布局

        mBottomWebView = (WebView) mBottomView.findViewById(R.id.pref_detail_webview);

        mNetImageView.setAspectRatio(1.5f);

        ViewUtils.setWebView(mBottomWebView);
        // Created once here; the WebViewClient callbacks only show and dismiss it.
        mPageDialog = new ProgressDialog(this);
        mPageDialog.setMessage("页面加载中...");

        mHorizontalGridView.setPaddingLeft(this, 10);
    }

    /**
     * Set Shop Description
     *
     * @param detail
     */
    private void setShopDescription(ShareDetail detail) {
        // An empty introduction hides the description tab and text and clears isViewPagerCanFling.
        // This must happen before setLayoutData checks that flag, so the web page is kept out of
        // the pager.
        String mInstroduction = detail.getIntroduction();
        if (!TextUtils.isEmpty(mInstroduction)) {
            mTvDescContent.setText(mInstroduction);
        } else {
            mLayoutDescTab.setVisibility(View.GONE);
            mTvDescContent.setVisibility(View.GONE);
            isViewPagerCanFling = false;
        }
        // The gallery is only shown for a non-empty image list; a null or empty list hides the
        // grid.
        final List<AdInfo> data = detail.getAdInfoList();
        if (null != data && data.size() != 0) {
            // Item width comes from the grid itself, so adapter cells match the grid's layout.
            HorizontalGalleryAdapter mAdapter = new HorizontalGalleryAdapter(PrefDetailVActivity.this, data, false,
                    mHorizontalGridView.getItemWidth(PrefDetailVActivity.this));
            mHorizontalGridView.setAdapter(PrefDetailVActivity.this, mAdapter, data.size());
            mHorizontalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the list again from mGetDetail. Branch 0 sets that field to the same
                    // detail before calling setLayoutData, which leads here.
                    List<AdInfo> mTemp = mGetDetail.getAdInfoList();
                    if (mTemp != null && mTemp.size() > 0) {
                        // Image entries are turned into URL strings, and the tapped position is
                        // passed as the index so the preview opens on that image.
                        List<String> mUrlData = CommonUtils.getStringList(mTemp);
                        if (!CommonUtils.isBlank(mUrlData)) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("data", (ArrayList<String>) mUrlData);
                            bundle.putInt("index", position);
                            startActivity(PrefDetailVActivity.this, ImagesPreViewPagerActivity.class, bundle);
                        }
                    }
                }
            });
        } else {
            mHorizontalGridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a login that happens after the detail loaded: if logged in and the checks have
        // not yet been sent, both are sent once, and hasRequested stops later resumes from
        // repeating them. mBusiness_ID is only set by response branch 0, so on the first resume
        // before the detail arrives, nothing is sent here. Unlike branch 0, this path sends the
        // reward check whatever the share state.
        if (BaseApplication.hasLogined && !hasRequested) {
            if (!TextUtils.isEmpty(mOptionId) && !TextUtils.isEmpty(mBusiness_ID)) {
                requestBusinessCollected(mBusiness_ID);
                requestGetMoney(mOptionId);
                hasRequested = true;
            }
        }
    }

    /**
     * Measures the shop name currently shown. Names longer than 12 characters get a fixed width of
     * 180dp with wrap-content height, so a 15-character name wraps inside 180dp instead of pushing
     * other views aside.
     */
    void reMeature(String text) {
        if (mShopName.getText().length() > 12) {
            ViewGroup.LayoutParams params = mShopName.getLayoutParams();
            params.width = DisplayUtils.dp2px(PrefDetailVActivity.this, 180);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mShopName.setLayoutParams(params);
        }
    }

    @Override
    protected void setEventListeners() {

        // The top bar's left button finishes the activity through finishA.
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });

        mBottomWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Runs for every page start, including links followed inside the page. The finish and
            // error callbacks both dismiss the dialog, so a failed load does not leave it up.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mPageDialog != null) {
                    mPageDialog.show();
                }
            }

            // 页面加载结束
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mPageDialog != null) {
                    mPageDialog.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mPageDialog != null) {
                    mPageDialog.dismiss();
                }
            }
        });

        mViewPager.setOnPageChangeListener(new com.mellabex.taok.widgets.viewpager.VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the bottom web page. The detail URL is loaded only the first time
                // that page is selected, so nothing is fetched unless the user scrolls down and
                // nothing is reloaded on later visits.
                if (position == 1) {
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

        // All top-page and bottom-bar clicks are routed to onClick, which switches on the view ID.
        mNetImageView.setOnClickListener(this);
        mCall.setOnClickListener(this);
        mCommTab.setOnClickListener(this);
        mRuleMore.setOnClickListener(this);

        // 分享
        mShareLayout.setOnClickListener(this);
        // 收藏
        mCollectLayout.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        // Drawables are prepared first because setLayoutData calls collect(), which uses them.
        // Umeng is initialised before any share can start. mFrom must be read before requestData,
        // since it selects the detail URL.
        initTopDrawables();

        // 分享初始化
        mUmShareUtils = new UmengShareUtils();
        mUmShareUtils.init(this, mController);

        Bundle bundle = getIntent().getExtras();
        mOptionId = bundle.getString("ID");
        mFrom = bundle.getInt("Type");

        // Reset so the first logged-in resume or detail response may send the status checks.
        hasRequested = false;

        requestData(mOptionId);
    }

    /**
     * 初始化CompoundDrawables
     */
    void initTopDrawables() {
        // setCompoundDrawables draws nothing without bounds, so each icon gets fixed bounds of 50
        // by 50 pixels.
        DRAWABLE_COLLECTED = mResource.getDrawable(R.drawable.icon_collected);
        DRAWABLE_UNCOLLECTED = mResource.getDrawable(R.drawable.icon_uncollected);

        DRAWABLE_COLLECTED.setBounds(0, 0, 50, 50);
        DRAWABLE_UNCOLLECTED.setBounds(0, 0, 50, 50);
    }

    void setDefaultButton() {
        collect(true);
    }

    // 设置数据
    void setLayoutData(ShareDetail item, int state) {

        // The same image URL is displayed in the top view and separately downloaded as the bitmap
        // used for sharing.
        if (!TextUtils.isEmpty(mImgURL)) {
            ViewUtils.loadGifOrNot(mImgURL,mNetImageView);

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

            // 社区
            if (!TextUtils.isEmpty(item.getCommunity())) {
                mCommTab.setVisibility(View.VISIBLE);
                mCommTab.setText(item.getCommunity());
            } else {
                mCommTab.setVisibility(View.GONE);
            }
        }

        // 有效期
        if (!TextUtils.isEmpty(item.getValid())) {
            mValidTab.setVisibility(View.VISIBLE);
            mValidity.setVisibility(View.VISIBLE);
            mValidity.setText(item.getValid());
        } else {
            mValidTab.setVisibility(View.GONE);
            mValidity.setVisibility(View.GONE);
        }

        // 使用规则
        if (TextUtils.isEmpty(item.getRule())) {
            mRuleTab.setVisibility(View.GONE);
            mRule.setVisibility(View.GONE);
        } else {
            mRuleTab.setVisibility(View.VISIBLE);
            mRule.setVisibility(View.VISIBLE);
            mRule.setText(item.getRule());
        }

        // 描述、多张图片
        setShopDescription(item);

        // 默认显示未收藏
        collect(false);

        // 默认down区域文字
        mDefaultDown = appendShareContent(item.getShareButtonCount());

        setShareContent(state);

        // Runs after the shop name text is set, since the width rule depends on its length.
        reMeature(mShopName.getText().toString());

        // 先添加上布局
        mViews.add(mTopView);

        Log.i("", "******************图文详情链接： " + item.getTargetURL() + "********************");

        // An empty target URL hides the "view detail" row and leaves only the top page. A
        // non-empty URL with an empty introduction also leaves one page, while the row stays
        // visible.
        if (TextUtils.isEmpty(item.getTargetURL())) {
            mLayoutClick.setVisibility(View.GONE);
        } else if (isViewPagerCanFling) {
            mViews.add(mBottomView);
        }
        // mViews is appended to and never cleared, so this runs once per detail response.
        mAdapter = new MyPagerAdapter(this, mViews);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Download Bitmap
     *
     * @param url
     */
    private void downloadBitmap(String url) {
        // Fills mShareBitmap asynchronously. A null bitmap, a Volley error or an exception thrown
        // while starting the request all fall back to the default drawable, so a failed download
        // still leaves an image to share. Until the reply arrives, the field keeps its earlier
        // value.
        if (TextUtils.isEmpty(url)) {
            setDefaultShateImage();
        } else {
            try {
                VolleyUtils.getInstance(PrefDetailVActivity.this).requestImage(url, 480, 800,
                        new VolleyUtils.OnImageDownloadListener() {

                            @Override
                            public void OnResponse(Bitmap bmp) {
                                if (bmp == null) {
                                    setDefaultShateImage();
                                } else {
                                    PrefDetailVActivity.this.mShareBitmap = bmp;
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

    /**
     * Converts the bundled default detail image into a bitmap so it can be passed to the share
     * calls.
     */
    private void setDefaultShateImage() {
        Drawable mDraw = this.getResources().getDrawable(R.drawable.details_default_img);
        mShareBitmap = BitmapUtils.getBitmapFromDrawable(mDraw);
    }

    /**
     * The first call constructs the dialog. Every call shows it.
     */
    void showCallDialog(String tel) {
        // The phone number is fixed into the dialog text when it is built, so later calls show
        // that first number again.
        if (mCallDialog == null) {
            mCallDialog = new CallDialog(this, "是否致电： " + tel);
        }
        mCallDialog.show();
    }

    /**
     * 分享成功后显示奖励的对话框
     *
     * @param count
     */
    void shareSucceed(String count) {
        // The dialog is created on the first success with the reward count and a unit taken from
        // mFrom: 2 gives the coupon unit, 3 the member-card unit, and any other value passes null.
        // Later successes reshow the same dialog with its original count. Its collect button sends
        // a collect request only when the shop is not yet collected; otherwise it shows a toast.
        if (mShareSDialog == null) {
            String unit = null;
            if (mFrom == 2) {
                unit = "元优惠券";
            } else if (mFrom == 3) {
                unit = "折会员卡";
            }

            mShareSDialog = new ShareSucceedDialog(this, count, unit);
            mShareSDialog.show();
            mShareSDialog.setOnCollectListener(new ShareSucceedDialog.OnCollectListener() {
                @Override
                public void onCollect() {
                    mShareSDialog.dismiss();
                    if (hasCollected) {
                        showToast2s(PrefDetailVActivity.this, "你已经收藏过了");
                    } else {
                        requestCollect(mBusiness_ID);
                    }
                }
            });
        } else {
            // Showing a dialog on a finishing activity is skipped.
            if (!isFinishing()) {
                mShareSDialog.show();
            }

        }
    }

    /**
     * Shows the share-failed dialog, creating it on first use; its "check more" button dismisses
     * it and finishes this activity.
     */
    void shareFailed() {
        if (mShareFDialog == null) {
            mShareFDialog = new ShareFailedDialog(this);
            mShareFDialog.show();
            mShareFDialog.setOnCheckMoreListener(new ShareFailedDialog.OnCheckMoreListener() {
                @Override
                public void checkMore() {
                    mShareFDialog.dismiss();
                    PrefDetailVActivity.this.finishA();
                }
            });
        } else {
            if (!isFinishing()) {
                mShareFDialog.show();
            }
        }
    }

    /**
     * Changes only the button label and top icon; callers keep hasCollected in step themselves.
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
     * Opens the full-screen preview of the shop image with flag 0, only when an image URL exists.
     */
    void startToZoom() {
        if (!TextUtils.isEmpty(mImgURL)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", mImgURL);
            bundle.putInt("flag", 0);
            startActivity(this, ImagePreViewActivity.class, bundle);
        }
    }

    /**
     * 跳到社区地图页面
     */
    void openMap() {
        // Opens the community map through the base helper with the extra argument 1.
        startActivity(this, CommunityMapActivity.class, null, 1);
    }

    /**
     * 打开分享
     */
    void showShareWindow() {
        // The dialog is created once and toggled on each tap. Its listener is set again on every
        // call, replacing the previous one. Each platform option dismisses the dialog, sets
        // shareFlag so snsListener acts only on shares started here, loads content, URL and bitmap
        // into the Umeng helper, and posts with snsListener.
        if (mShareWindow == null) {
            mShareWindow = new ShareSelectDialog(this);
        }

        mShareWindow.toggle();

        mShareWindow.setOnShareListener(new ShareSelectDialog.OnShareListener() {
            @Override
            public void shareToTecent() {
                mShareWindow.dismiss();

                shareFlag = true;

                mUmShareUtils.setShareToCircle(PrefDetailVActivity.this, mShareContent, mShareUrl, mShareBitmap);
                mUmShareUtils.share(PrefDetailVActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsListener);
            }

            @Override
            public void shareToSina() {
                mShareWindow.dismiss();

                shareFlag = true;

                // Sina receives the URL appended to the text as well as passed separately; the
                // other two platforms get text and URL apart.
                mUmShareUtils.setShareToSina(PrefDetailVActivity.this, mShareContent + mShareUrl, mShareUrl, mShareBitmap);
                mUmShareUtils.share(PrefDetailVActivity.this, SHARE_MEDIA.SINA, snsListener);
            }

            @Override
            public void shareToQQZone() {
                mShareWindow.dismiss();

                shareFlag = true;

                mUmShareUtils.setShareToQQZone(PrefDetailVActivity.this, mShareContent, mShareUrl, mShareBitmap);
                mUmShareUtils.share(PrefDetailVActivity.this, SHARE_MEDIA.QZONE, snsListener);
            }
        });
    }

    /**
     * 拼装分享按钮的文案
     *
     * @param value
     * @return
     */
    private String appendShareContent(String value) {
        // An empty count gives null, which leaves the share button's lower line blank. Otherwise
        // the text is "分享 +" followed by the value and a unit picked by mFrom; for example, "3"
        // with mFrom 3 gives "分享 +3折会员卡", and any other mFrom adds no unit.
        String s;
        if (TextUtils.isEmpty(value)) {
            s = null;
        } else {
            String mEnd = "";
            if (mFrom == 2) {
                mEnd = "元优惠券";
            } else if (mFrom == 3) {
                mEnd = "折会员卡";
            }
            s = "分享 +" + value + mEnd;
        }
        return s;
    }

    /**
     * 返回获取分享状态
     *
     * @return 分享状态
     */
    private int getShareStatus() {
        // 分享的默认
        int state = 1;
        // Never returns 2; state 2 is only applied later, by the reward check or after a
        // successful share. For example, mEnabled 1 with mStolen 1 gives 3, and mEnabled 2 gives
        // -1.
        if (mEnabled == 0) {
            state = 0;
        } else if (mEnabled == 1) {
            if (mStolen == 0) {
                state = 1;// 默认分享状态
            } else if (mStolen == 1) {
                state = 3; // 收藏状态
            } else {
                state = -1;
            }
        } else {
            state = -1;
        }

        return state;
    }

    /**
     * 依据分享按钮状态设置分享按的文类内容
     *
     * @param state 分享按钮状态
     */
    private void setShareContent(int state) {
        // State 0 greys and disables the button. State 1 shows the default lines with the count
        // text. State 2 replaces the lower line with "分享". State 3 uses the collect-style
        // background, hides the upper line and centres the lower one. Any other value, such as -1,
        // leaves the button as the layout defined it.
        switch (state) {
            // 分享按钮置灰且不可点击
            case 0: {
                mShareLayout.setBackgroundColor(Color.parseColor("#AAFF573C"));
                mShareLayout.setEnabled(false);
                mShareUp.setText(mDefaultUp);
                mShareDown.setText(mDefaultDown);
                mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
            }
            break;

            // 默认分享状态
            case 1: {
                mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_share);
                mShareUp.setText(mDefaultUp);
                mShareDown.setText(mDefaultDown);
                mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
            }
            break;

            // 可以分享赚钱
            case 2: {
                mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_share);
                mShareUp.setText(mDefaultUp);
                mShareDown.setText("分享");
                mShareDown.setTextColor(Color.parseColor("#FFFFF894"));
            }
            break;


            // 隐藏分享按钮上面的文案
            case 3: {
                mShareLayout.setBackgroundResource(R.drawable.selector_money_detail_collect);
                mShareUp.setVisibility(View.GONE);
                mShareDown.setText("分享");
                mShareDown.setTextColor(Color.parseColor("#FF6B6F78"));
                RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mShareDown.getLayoutParams();
                p1.addRule(RelativeLayout.CENTER_IN_PARENT);
                mShareDown.setLayoutParams(p1);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Left empty: requests start from bindData, onResume and the response branches instead.
     */
    @Override
    protected void request() {

    }


    /**
     * 获取店铺详情 shop
     *
     * @param operId
     */
    void requestData(String operId) {
        if (mShareProtocol == null) {
            mShareProtocol = new ShareProtocol();
        }
        // startLoading is paired with the stopLoading call that both listener callbacks make. The
        // same listener object is passed as the response and the error listener, and the detail
        // URL depends on mFrom.
        startLoading(this);
        OnRequestResponseListener listener = new OnRequestResponseListener(0);
        mShareProtocol.requestData(this, mShareProtocol.getDetailUrl(mFrom), mShareProtocol.getDetailParams(operId),
                listener, listener);
    }

    /**
     * 判断该商家是否已收藏
     *
     * @param businessId 商家ID
     */
    void requestBusinessCollected(String businessId) {
        if (mCollectProtocol == null) {
            mCollectProtocol = new IsShopCollectedProtocol();
        }
        // Flag 1 routes the reply to the collected-state branch.
        OnRequestResponseListener listener = new OnRequestResponseListener(1);
        mCollectProtocol.requestData(this, mCollectProtocol.getUrl(), mCollectProtocol.getParams(businessId), listener,
                listener);
    }

    /**
     * 查询是否该获取Money
     *
     * @param actId 活动ID
     */
    void requestGetMoney(String actId) {
        if (mGetMoneyProtocol == null) {
            mGetMoneyProtocol = new IsHostGetMoneyProtocol();
        }

        // Flag 2 routes the reply to the reward-check branch; the URL depends on mFrom.
        OnRequestResponseListener listener = new OnRequestResponseListener(2);
        mGetMoneyProtocol.requestData(this, mGetMoneyProtocol.getUrl(mFrom), mGetMoneyProtocol.getParams(actId),
                listener, listener);
    }

    /**
     * 添加收藏
     *
     * @param businessId 商家ID
     */
    void requestCollect(String businessId) {
        if (mCollectOpProtocol == null) {
            mCollectOpProtocol = new ShopCollectOpProtocol();
        }

        // Flag 3. Collect and uncollect share one protocol instance, and branches 3 and 4 read its
        // result message.
        OnRequestResponseListener listener = new OnRequestResponseListener(3);
        mCollectOpProtocol.requestData(this, mCollectOpProtocol.getCollectUrl(),
                mCollectOpProtocol.getAddParams(businessId), listener, listener);
    }

    /**
     * 取消收藏
     *
     * @param collectID 收藏ID
     */
    void requestUnCollect(String collectID) {
        if (mCollectOpProtocol == null) {
            mCollectOpProtocol = new ShopCollectOpProtocol();
        }

        // Flag 4. Uncollecting needs the collect ID returned by branch 1 or 3, not the business
        // ID.
        OnRequestResponseListener listener = new OnRequestResponseListener(4);
        mCollectOpProtocol.requestData(this, mCollectOpProtocol.getCancleUrl(),
                mCollectOpProtocol.getCancleParams(collectID), listener, listener);
    }

    /**
     * 通知后台-分享已成功
     *
     * @param type
     */
    void requestShareSuccess(int type) {
        if (mShareProtocol == null) {
            mShareProtocol = new ShareProtocol();
        }

        // Flag 5. The type is the platform code worked out in snsListener: 1, 2, 3, or -1 when the
        // platform does not match.
        OnRequestResponseListener listener = new OnRequestResponseListener(5);
        mShareProtocol.requestData(this, mShareProtocol.getHandleUrl(mFrom),
                mShareProtocol.getHandleParams(mOptionId, type), listener, listener);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 分享
            case R.id.vr_detail_share_layout:
                // Sharing and collecting both go through loginFirst and run only when it returns
                // true.
                if (loginFirst(this)) {
                    showShareWindow();
                }
                break;
            // 收藏
            case R.id.vr_detail_collect_layout:
                if (loginFirst(this)) {
                    // isCollecting blocks double taps while a collect or uncollect request is in
                    // flight. It is cleared by the response branches 3 and 4, by onError, or when
                    // no uncollect request can be sent.
                    if (!isCollecting) {
                        isCollecting = true;
                        if (hasCollected) {
                            if (!TextUtils.isEmpty(mCollectedID)) {
                                requestUnCollect(mCollectedID);
                            } else {
                                isCollecting = false;
                            }
                        } else {
                            requestCollect(mBusiness_ID);
                        }
                    }
                }
                break;
            case R.id.vr_detail_netImageView:
                startToZoom();
                break;
            case R.id.vr_detail_shopTab:
                openMap();
                break;

            case R.id.vr_detail_call:
                // Only a detail whose shop has a non-empty phone number opens the call dialog.
                if (mDetail != null) {
                    ShopBean shop = mDetail.getShop();
                    if (shop != null) {
                        if (!TextUtils.isEmpty(shop.getShopTel())) {
                            showCallDialog(shop.getShopTel());
                        }
                    }
                }
                break;

            case R.id.vr_detail_rule_arrow:
                // Toggles the rule text between 3 and 20 lines. Expanding happens only when the
                // rule reports at least 3 lines; shorter rules never switch to the open state.
                if (isRuleOpen) {
                    mRule.setMaxLines(3);
                    isRuleOpen = false;
                } else {
                    if (mRule.getLineCount() >= 3) {
                        mRule.setMaxLines(20);
                        isRuleOpen = true;
                    }
                }
                break;

            // Call
            case R.id.dialog_call_no:
                mCallDialog.dismiss();
                break;

            case R.id.dialog_call_yes:
                mCallDialog.dismiss();
                IntentUtils.call(PrefDetailVActivity.this, mDetail.getShop().getShopTel());
                break;

            default:
                break;
        }
    }

    /**
     * SSO授权回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the Umeng SSO handler registered for this request code; when no
        // handler matches, nothing else happens.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("share callBack--->", "requestCode:" + requestCode + "\n resultCode: " + resultCode + "\n data:"
                    + data);
        }
    }

    /**
     * 分享结果回调
     */
    SocializeListeners.SnsPostListener snsListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity) {
            // Acts only on shares started from showShareWindow, and shareFlag is cleared after any
            // code. A 200 code counts as success. For example, WEIXIN_CIRCLE with code 200 maps to
            // platform 2, switches the button to state 2 if the loaded state was 1, and reports
            // requestShareSuccess(2).
            if (shareFlag) {
                if (code == 200) {
                    // 平台：1 新浪，2 朋友圈，3 QQ空间
                    int PLATFORM = -1;
                    if (SHARE_MEDIA.SINA == platform) {
                        PLATFORM = 1;
                    } else if (SHARE_MEDIA.QZONE == platform) {
                        PLATFORM = 3;
                    } else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
                        PLATFORM = 2;
                    }

                    // 分享已成功
                    if (shareState == 1) {
                        setShareContent(2);
                    }

                    requestShareSuccess(PLATFORM);
                }
                shareFlag = false;
            }
        }
    };

    /**
     * One instance per request. FLAG selects the reply branch: 0 detail, 1 collected check, 2
     * reward check, 3 collect, 4 uncollect, 5 share report.
     */
    class OnRequestResponseListener implements ProtocolAbs.OnRespnseListener, ProtocolAbs.OnErrorListener {

        int FLAG = -1;

        public OnRequestResponseListener(int flag) {
            FLAG = flag;
        }

        @Override
        public void onError(VolleyError error) {
            Log.e("", "访问服务器失败，错误信息： " + error.getMessage());
            // When the server sent a body, it is shown as a toast. isCollecting is cleared for
            // every flag, so a failed status check also releases the collect button.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                showToast2s(PrefDetailVActivity.this, new String(error.networkResponse.data));
            }
            stopLoading();

            isCollecting = false;
        }

        @Override
        public void onResponse(boolean success, String result) {
            // Called for every reply, although only the detail request started the loading view.
            stopLoading();

            switch (FLAG) {
                // 页面
                case 0: {
                    if (success) {
                        ShareDetail detail = mShareProtocol.parseDetail(result, mFrom);
                        if (detail != null) {

                            mGetDetail = detail;

                            // These fields must be filled before setLayoutData and getShareStatus,
                            // which read mImgURL, mEnabled and mStolen. When logged in, the
                            // collected check is always sent, but the reward check is sent only in
                            // state 1. Setting hasRequested stops onResume from repeating the
                            // checks. mDetail is assigned last, so during setLayoutData it still
                            // holds its earlier value.
                            mBusiness_ID = detail.getShop().getShopID();

                            mShareContent = detail.getShareContent();
                            mShareUrl = detail.getShareUrl();
                            mImgURL = detail.getShop().getImageURL();

                            mEnabled = detail.getEnabled();
                            mStolen = detail.getStolen();

                            shareState = getShareStatus();

                            setLayoutData(detail, shareState);

                            if (BaseApplication.hasLogined) {
                                // 请求是否已收藏
                                requestBusinessCollected(mBusiness_ID);

                                // 请求是否能获取money
                                if (shareState == 1) {
                                    requestGetMoney(mOptionId);
                                }
                                hasRequested = true;
                            }
                            mDetail = detail;
                        }
                    } else {
                        showToast2s(PrefDetailVActivity.this, mShareProtocol.getResultMsg());
                    }
                }
                break;

                // Collected
                case 1: {
                    // "0000" marks the shop as collected and "0001" as not collected; any other
                    // code shows the server message. A collect ID is stored only when present, so
                    // an earlier ID survives a reply without one.
                    String errCode = mCollectProtocol.getResultCode();
                    if (!errCode.equals("0000")
                            && !errCode.equals("0001")) {
                        showToast2s(PrefDetailVActivity.this, mCollectProtocol.getResultMsg());
                    } else {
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
                    }
                }
                break;

                // 获取USER-ID是否能拿到money
                case 2: {
                    String errCode = mGetMoneyProtocol.getResultCode();
                    if (errCode.equals("0000") || errCode.equals("0001")) {
                        // Recomputed from the raw flags rather than read from shareState. "0000"
                        // moves state 1 to 2. "0001" rebuilds the lower line from mDetail's count
                        // and reapplies state 1, which needs mDetail, set at the end of branch 0.
                        // Other codes show the server message.
                        int state = getShareStatus();

                        if (errCode.equals("0000")) { // 0000 可以获取Money
                            if (state == 1) {
                                // 可以获取Money
                                setShareContent(2);
                            }
                        } else {
                            if (errCode.equals("0001")) { // 0001
                                if (mDetail != null && !TextUtils.isEmpty(mDetail.getShareButtonCount())) {
                                    mDefaultDown = appendShareContent(mDetail.getShareButtonCount());

                                    if (state == 1) {
                                        setShareContent(1);
                                    }
                                }
                            }
                        }
                    } else {
                        showToast2s(PrefDetailVActivity.this, mGetMoneyProtocol.getResultMsg());
                    }
                }
                break;

                // 收藏操作
                case 3: {
                    if (success) {
                        showToast2s(PrefDetailVActivity.this, "收藏成功");
                        hasCollected = true;
                        collect(true);
                        // The returned collect ID is what a later uncollect request sends.
                        mCollectedID = mCollectOpProtocol.parseAdd(result);
                        isCollecting = false;
                    } else {
                        showToast2s(PrefDetailVActivity.this, mCollectOpProtocol.getResultMsg());
                        isCollecting = false;
                    }
                }
                break;

                // 取消收藏
                case 4: {
                    if (success) {
                        showToast2s(PrefDetailVActivity.this, "取消收藏");
                        hasCollected = false;
                        collect(false);
                        // With the ID cleared, the next collect tap sends a collect request,
                        // because hasCollected is false.
                        mCollectedID = null;
                        isCollecting = false;
                    } else {
                        showToast2s(PrefDetailVActivity.this, mCollectOpProtocol.getResultMsg());
                        isCollecting = false;
                    }
                }
                break;

                // 通知后台-分享已成功
                case 5: {
                    // "1000" logs out and shows the server message. "0000" reads "reward" from the
                    // JSON and opens the success dialog with it. "1009" shows nothing. Any other
                    // code opens the failure dialog.
                    String errCode = mShareProtocol.getResaultCode(result);
                    if (errCode.equals("1000")) {
                        BaseApplication.getInstance().logout();
                        showToast2s(PrefDetailVActivity.this, mShareProtocol.getResaultMsg(result));
                    } else if (errCode.equals("0000")) {
                        // 分享成功，有赚钱
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject obj = new JSONObject(result);
                                // A reply without a "reward" key opens no dialog, and a JSON parse
                                // error is only printed.
                                if (obj != null && obj.has("reward")) {
                                    mSharedValue = obj.getString("reward");
                                    shareSucceed(mSharedValue);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (errCode.equals("1009")) {
                        // 不弹出任何提示
                    } else {
                        // 其它情况提示分享失败
                        shareFailed();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

}
