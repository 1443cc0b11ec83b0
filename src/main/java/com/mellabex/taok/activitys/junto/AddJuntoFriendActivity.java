/*
 * Screen for adding a friend. The overridden hooks look up the top bar and the search row and
 * attach listeners to them. Only the search row gets a click listener, and it opens
 * JuntoSearchActivity. The top bar's left button closes the screen.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.widgets.layout.TopBar;

public class AddJuntoFriendActivity extends BaseActivity implements View.OnClickListener {
    private TopBar mTopbBar;
    private RelativeLayout mSearchLayout;
    private RelativeLayout mContactLayout;
    private RelativeLayout mWeixinLayout;
    private RelativeLayout mQQLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_junto_friend);
        init();
    }

    @Override
    protected void initContentView() {
        // findViewById finds these views only once setContentView has inflated
        // activity_add_junto_friend.
        mTopbBar = (TopBar) findViewById(R.id.addJuntoFriend_topBar);
        mSearchLayout = (RelativeLayout) findViewById(R.id.addJuntoFriend_search_layout);
    }

    @Override
    protected void setEventListeners() {
        mTopbBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
        mSearchLayout.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a click on any view other than the search row falls
        // to default and does nothing.
        switch (v.getId()) {
            case R.id.addJuntoFriend_search_layout:
                startActivity(this, JuntoSearchActivity.class);
                break;
            default:
                break;
        }
    }
}
