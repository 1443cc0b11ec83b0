/*
 * Shows a web page in a WebView below a TopBar whose left button closes the screen. bindData
 * configures the WebView through ViewUtils, then loads the URL and sets the title passed in the
 * launching intent, and onDestroy tears the WebView down.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * @Description: 显示WebView的界面
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.view_topBar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
    }

    @Override
    protected void bindData() {
        // Expects extras "URL" and "TITLE". Without extras nothing is loaded and only the WebView
        // configuration runs.
        //设置webview
        ViewUtils.configWebView(webView);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            String strUrl = mBundle.getString("URL");
            // If the extras lack "URL", getString yields null and that is passed on; a missing
            // "TITLE" likewise gives a null title.
            webView.loadUrl(strUrl);
            mTopBar.setTitle(mBundle.getString("TITLE"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy() frees the WebView's internal state. The field is then nulled so this activity
        // no longer holds the destroyed view, which means no method here may use it afterward.
        webView.destroy();
        webView = null;
    }

    @Override
    protected void request() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
