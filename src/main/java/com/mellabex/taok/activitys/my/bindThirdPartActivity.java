/*
 * Screen for third-party account binding, with a TopBar and one status TextView each for Weibo,
 * WeChat and QQ. The top-bar left button finishes the activity. The activity itself is the click
 * listener for all three status views and picks an action by view id in onClick. changeBindStatus
 * restyles a status view's text and color from a bound flag.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

public class bindThirdPartActivity extends BaseActivity implements View.OnClickListener {

    private TopBar mTopBar;
    private TextView mWeiboStatus, mWeixinStatus, mQQStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindthirdpart);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.bindThirdPart_topBar);
        mWeiboStatus = (TextView) findViewById(R.id.bindThirdPart_weibo_status);
        mWeixinStatus = (TextView) findViewById(R.id.bindThirdPart_weixin_status);
        mQQStatus = (TextView) findViewById(R.id.bindThirdPart_qq_status);
    }

    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
        mWeiboStatus.setOnClickListener(this);
        mWeixinStatus.setOnClickListener(this);
        mQQStatus.setOnClickListener(this);
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void request() {
    }

    /**
     * Picks the label literal and its matching color resource from the flag: true gives "绑定" with
     * bind_tp_bind, and false gives "解绑" with bind_tp_unbind. The color is resolved through
     * getResources() on each call.
     */
    void changeBindStatus(TextView tv, boolean binded) {
        if (binded) {
            tv.setText("绑定");
            tv.setTextColor(getResources().getColor(R.color.bind_tp_bind));
        } else {
            tv.setText("解绑");
            tv.setTextColor(getResources().getColor(R.color.bind_tp_unbind));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
