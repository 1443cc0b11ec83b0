/*
 * Confirms a finished payment or receipt. bindData reads FROM and VALUE from the starting intent's
 * extras, and setTitle picks the heading and the signed amount text. The details text opens
 * CashDetailsActivity, and the top bar's left button closes the screen.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

public class PaySucceedActivity extends BaseActivity {
    private TopBar mTopBar;
    private TextView mTvTitle, mTvDetail, mTvValue;

    private static final int FROM_PAY = 0;
    /**
     * FROM 1 marks money received; JuntoPayActivity sends 0.
     */
    private static final int FROM_GET = 1;

    private int mFrom = -1;
    private String mValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.paySuc_topBar);
        mTvTitle = (TextView) findViewById(R.id.paySuc_title);
        mTvValue = (TextView) findViewById(R.id.paySuc_pay);
        mTvDetail = (TextView) findViewById(R.id.paySuc_details);
    }

    @Override
    protected void setEventListeners() {
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PaySucceedActivity.this,CashDetailsActivity.class);
            }
        });

        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
    }


    @Override
    protected void bindData() {
        // Expects the intent to carry extras. getInt returns 0 when FROM is absent, so a missing
        // FROM shows the payment text.
        final Bundle bundle = getIntent().getExtras();
        mFrom = bundle.getInt("FROM");
        mValue = bundle.getString("VALUE");
        setTitle();
    }

    private void setTitle() {
        // Matches the literal values of FROM_PAY and FROM_GET, and any other value leaves both
        // text views as the layout sets them. For FROM 0 and VALUE "5.00", the amount reads
        // "支出￥5.00".
        switch (mFrom) {
            case 0:
                mTvTitle.setText("付款成功");
                mTvValue.setText("支出￥" + mValue);
                break;
            case 1:
                mTvTitle.setText("收款成功");
                mTvValue.setText("进账￥" + mValue);
                break;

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
