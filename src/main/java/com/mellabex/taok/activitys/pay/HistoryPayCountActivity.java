/*
 * Lets the user pick one of the payout accounts passed in by the launching screen and hands the
 * choice back as a result. bindData reads the "PAY_ACCOUNT_LIST" parcelable list from the intent
 * extras. updateAccountList stores it in mDatas and binds it to a HistoryCountAdapter. A tap on a
 * list item copies that account's number and name into the result intent, then finishes the
 * screen, so the choice reaches the caller only if it started this activity for a result.
 */
package com.mellabex.taok.activitys.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mellabex.taok.R;
import com.mellabex.taok.adapters.HistoryCountAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PayAccountBean;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryPayCountActivity extends BaseActivity {

    private TopBar mTopBar;
    private PullToRefreshListView mListView;
    private HistoryCountAdapter mAdapter;

    /**
     * Starts empty and is replaced by, not filled from, a non-empty incoming list.
     */
    private List<PayAccountBean> mDatas = new ArrayList<PayAccountBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_historycount);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.pay_history_topBar);
        mListView = (PullToRefreshListView) findViewById(R.id.pay_history_countList);
    }

    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });

        mListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no accounts are loaded.
                if (mDatas != null && mDatas.size() > 0) {
                    PayAccountBean bean = mDatas.get(position);

                    // This intent only carries the ACCOUNT and NAME extras back through setResult;
                    // naming WithdrawActivity as its component does not start that activity here.
                    Intent mIntent = new Intent(getActivity(), WithdrawActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("ACCOUNT", bean.getAccount());
                    mBundle.putString("NAME", bean.getTruename());
                    mIntent.putExtras(mBundle);
                    setResult(RESULT_OK,mIntent);
                    finishA();
                }
            }
        });
    }

    @Override
    protected void bindData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            ArrayList<PayAccountBean> mTempList = mBundle.getParcelableArrayList("PAY_ACCOUNT_LIST");
            updateAccountList(mTempList);
        }
    }

    private void updateAccountList(ArrayList<PayAccountBean> mTempList) {
        // A null or empty list leaves mDatas empty and attaches no adapter, so the list shows
        // nothing and item taps are ignored.
        if (mTempList != null && mTempList.size() != 0) {
            mDatas = mTempList;

            if (mAdapter == null) {
                mAdapter = new HistoryCountAdapter(getActivity(), mDatas);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.updateListView(mDatas);
            }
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
