package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * Shows a top bar whose back action closes the screen. bindData and request leave the QR image
 * view untouched.
 */
public class MyQRCodeActivity extends BaseActivity {
    TopBar mTopBar;
    ImageView mQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.junto_mycode_topBar);
        mQRCode = (ImageView) findViewById(R.id.junto_mycode_qrcode);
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

    }

    @Override
    protected void request() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
