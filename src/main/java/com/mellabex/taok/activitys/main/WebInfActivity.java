/*
 * Shows a web page whose address and title come from the launching Intent's URL and TITLE extras,
 * in a WebView with JavaScript on, zoom off and software rendering. The top bar's left button
 * finishes the screen and the right one toggles a WebShareDialog. Each of the dialog's five
 * callbacks fills mUmengShareUtils with the title, URL and default avatar for one platform,
 * shares, then dismisses the dialog; because mUmengShareUtils is created in bindData, sharing
 * depends on bindData having run.
 */
package com.mellabex.taok.activitys.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.UmengShareUtils;
import com.mellabex.taok.widgets.dialog.WebShareDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 网页浏览界面
 */
public class WebInfActivity extends BaseActivity {
	
	private TopBar mTopBar;
	private WebView mWebView;
	private WebShareDialog mWebDialog;
	
	private String mTitle;
	private String mWebUrl;
	
	/**
	 * Umeng social controller for the com.umeng.share descriptor, handed to UmengShareUtils.init
	 * in bindData.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private UmengShareUtils mUmengShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_inf);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTopBar != null){
			mTopBar.clearMemory();
		}
		if(mWebView != null){
			// Releases the WebView's internal resources; the field is then nulled so the destroyed
			// view is not used again.
			mWebView.destroy();
			mWebView = null;
		}
		System.gc();
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "NewApi", "InlinedApi"})
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.webInf_topBar);
		mWebView = (WebView) findViewById(R.id.webInf_webView);
		
		//启用JS
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Together with overview mode, a page whose viewport is wider than the screen is zoomed
		// out to fit the screen width on load.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		//使用软件渲染
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Applies only to pages that do not declare their own charset.
		mWebView.getSettings().setDefaultTextEncodingName("GBK"); 
        mWebView.getSettings().setBlockNetworkImage(false);  
		
		//设置WebView
		mWebView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        });  
		
		// Created here so setEventListeners can attach its share listener.
		mWebDialog = new WebShareDialog(this);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				mWebDialog.toggle();
			}
		});
		// Callback to platform: _tecent goes to WEIXIN, _circle to WEIXIN_CIRCLE, _qq to QQ,
		// _qzone to QZONE and _sina to SINA.
		mWebDialog.setOnWebShareListener(new WebShareDialog.onWebShareListener() {
			@Override
			public void _tecent() {
				to_tecent();
			}
			@Override
			public void _sina() {
				to_sina();
			}
			@Override
			public void _qzone() {
				to_zone();
			}
			@Override
			public void _qq() {
				to_qq();
			}
			@Override
			public void _circle() {
				to_circle();
			}
		});
	}
	
	/**
	 * Each to_ method takes the same three steps: set the share content, share with no listener,
	 * dismiss the dialog. mTitle and mWebUrl are null when the Intent carried no extras.
	 */
	private void to_sina(){
		mUmengShareUtils.setShareToSinaRes(this, mTitle, mWebUrl, R.drawable.default_avatar);
		mUmengShareUtils.share(this, SHARE_MEDIA.SINA, null);
		mWebDialog.dismiss();
	}
	private void to_tecent(){
		mUmengShareUtils.setShareToTecent(this, mTitle, mWebUrl, R.drawable.default_avatar);
		mUmengShareUtils.share(this, SHARE_MEDIA.WEIXIN, null);
		mWebDialog.dismiss();
	}
	private void to_circle(){
		mUmengShareUtils.setShareToCircleRes(this, mTitle, mWebUrl, R.drawable.default_avatar);
		mUmengShareUtils.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
		mWebDialog.dismiss();
	}
	private void to_qq(){
		mUmengShareUtils.setShareToQQ(this, mTitle, mWebUrl, R.drawable.default_avatar);
		mUmengShareUtils.share(this, SHARE_MEDIA.QQ, null);
		mWebDialog.dismiss();
	}
	private void to_zone(){
		mUmengShareUtils.setShareToQQZoneRes(this, mTitle, mWebUrl, R.drawable.default_avatar);
		mUmengShareUtils.share(this, SHARE_MEDIA.QZONE, null);
		mWebDialog.dismiss();
	}

	@Override
	protected void bindData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras both fields stay null, so the checks below skip both the title and the
		// load, and the page stays blank.
		if(bundle != null){
			mWebUrl = bundle.getString("URL");
			mTitle = bundle.getString("TITLE");
		}
		

		if(!TextUtils.isEmpty(mTitle)){
			mTopBar.setTitle(mTitle);
		}
		if(!TextUtils.isEmpty(mWebUrl)){
			mWebView.loadUrl(mWebUrl);
		}
		
		// new 一个 UmengShareUtils
		mUmengShareUtils = new UmengShareUtils();
		// 初始化分享
		mUmengShareUtils.init(this, mController);
	}

	

	@Override
	protected void request() {
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
}
