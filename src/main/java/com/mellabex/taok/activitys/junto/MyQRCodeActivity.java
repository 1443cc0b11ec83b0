/*
 * Shows the signed-in member's own payment QR code. bindData builds the JSON from the member id
 * held by mApplication and draws it into the ImageView as a 900x900 bitmap.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.zxing.encode.CodeCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows my pay code: a QR code of {"request":"pay","id":my member_id}. The scanner reads it as a pay
 * request without an amount, so the payer enters one.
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
        // A failure in building the JSON or encoding the code is only printed, and the ImageView
        // then stays without an image.
        try {
            JSONObject json = new JSONObject();
            json.put("request", "pay");
            // This payload carries no value key, unlike the one JuntoPayActivity builds for
            // JuntoPayCodeActivity.
            json.put("id", mApplication.mMemberId);
            mQRCode.setImageBitmap(CodeCreator.createQRCode(json.toString(), 900, 900));
        } catch (JSONException | WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void request() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
