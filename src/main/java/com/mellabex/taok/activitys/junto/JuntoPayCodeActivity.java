/*
 * Shows a payment QR code built from the DATA extra, along with the MONEY amount and the MARK
 * note, and titles the screen by the FROM extra. bindData reads the extras, sets the texts, then
 * encodes DATA into a 900x900 bitmap. The bitmap is kept in mQRBmp until onDestroy clears the
 * ImageView and recycles it.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.zxing.encode.CodeCreator;

public class JuntoPayCodeActivity extends BaseActivity {

    private static final int ACTIVITY_FROM_PAY = 0;
    private static final int ACTIVITY_FROM_TAKE = 1;
    private TopBar mTopBar;
    private TextView mContent , mTvMark, mMoney;
    private ImageView mQRCode;
    /**
     * Created in bindData and owned by this activity until onDestroy recycles it.
     */
    private Bitmap mQRBmp;

    private int mCurrentFrom = -1;
    private String mCashValue,mCodeData,mRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junto_paycode);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ImageView drops its reference first, so it never draws a bitmap after recycle() has
        // freed its pixels.
        mQRCode.setImageBitmap(null);
        if (mQRBmp != null) {
            mQRBmp.recycle();
            mQRBmp = null;
        }
        System.gc();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.junto_pay_code_topBar);
        mMoney = (TextView) findViewById(R.id.junto_pay_code_money);
        mContent = (TextView) findViewById(R.id.junto_pay_code_content);
        mTvMark = (TextView) findViewById(R.id.junto_pay_code_remark);
        mQRCode = (ImageView) findViewById(R.id.junto_pay_code_qrcode);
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

    void setTitle() {
        // Any FROM other than 0 or 1, including the -1 default, leaves the title and prompt as the
        // layout sets them.
        switch (mCurrentFrom) {
            case ACTIVITY_FROM_PAY:
                mTopBar.setTitle("付款");
                mContent.setText("请TA扫上面二维码收钱");
                break;
            case ACTIVITY_FROM_TAKE:
                mTopBar.setTitle("收钱");
                mContent.setText("扫上面二维码，向我付款");
                break;
        }
    }

    @Override
    protected void bindData() {
        final Intent intent = getIntent();
        mCurrentFrom = intent.getIntExtra("FROM", -1);
        mCashValue = intent.getStringExtra("MONEY");
        mCodeData = intent.getStringExtra("DATA");
        mRemark = intent.getStringExtra("MARK");
        setTitle();

        // With no MONEY extra, the amount view keeps its layout text; otherwise "5.00" is shown as
        // "￥5.00".
        if(!TextUtils.isEmpty(mCashValue)) {
            mMoney.setText("￥" + mCashValue);
        }

        if(!TextUtils.isEmpty(mRemark)) {
            mTvMark.setVisibility(View.VISIBLE);
            mTvMark.setText(mRemark);
        }else {
            // GONE rather than INVISIBLE, so an absent note takes up no space.
            mTvMark.setVisibility(View.GONE);
        }

        mQRBmp = createQRCode(mCodeData);
        // A null bitmap, from empty DATA or an encoding failure, leaves the ImageView without an
        // image.
        if (mQRBmp != null) {
            mQRCode.setImageBitmap(mQRBmp);
        }
    }

    @Override
    protected void request() {
    }

    /**
     * 生成二维码
     * */
    private Bitmap createQRCode(String msg) {
        Bitmap bitmap = null;
        try {
            // Null or empty input skips encoding, so null is returned without calling CodeCreator.
            if (!TextUtils.isEmpty(msg)) {
                bitmap = CodeCreator.createQRCode(msg, 900,900);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
