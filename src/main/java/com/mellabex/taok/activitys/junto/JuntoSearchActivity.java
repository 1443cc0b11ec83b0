/*
 * Searches for members by keyword and lists the matches; tapping one opens that member's
 * PersonalPageActivity. A search starts from the keyboard's search action when the field is not
 * empty. It goes through one lazily created FindFriendsProtocol, and on success the list adapter
 * is replaced with the parsed results. An empty result or a server refusal only shows a toast,
 * which leaves any earlier results on screen. The cancel text clears the field and closes the
 * screen.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.adapters.JuntoSearchAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.FindFriendsProtocol;
import com.mellabex.taok.widgets.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class JuntoSearchActivity extends BaseActivity {
    SearchView mSearchView;
    TextView mCancle;
    ListView mListView;

    /**
     * Created on the first search and reused for later ones; the response callback calls parse and
     * getResultMsg on it.
     */
    FindFriendsProtocol mPotocol;
    List<UClient> mListData = new ArrayList<>();
    JuntoSearchAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junto_search);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchView.clearMemory();
        System.gc();
    }

    @Override
    protected void initContentView() {
        mCancle = (TextView) findViewById(R.id.junto_search_cancle);
        mSearchView = (SearchView) findViewById(R.id.junto_search_searchView);
        mListView = (ListView) findViewById(R.id.junto_search_result);

        configSearchView();
    }

    /**
     * Puts the hint at the left and shows a clear button in the search field; called from
     * initContentView once the view has been found.
     */
    void configSearchView() {
        mSearchView.setHintStyle(SearchView.HINT_STYLE.LEFT);
        mSearchView.setNeedShowClearButton(true);
    }

    @Override
    protected void setEventListeners() {
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setText("");
                finishA();
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions fall through without searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputKeyBoard(mSearchView);
                    String keywords = mSearchView.getText().toString();
                    // A blank field sends no request.
                    if (!TextUtils.isEmpty(keywords)) {
                        search(keywords);
                    }

                }
                // Returns true for every action, so the action counts as handled even when no
                // search is made.
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads from the adapter, not from mListData. An empty search replaces mListData,
                // while the earlier adapter, and the rows the user sees, stay in place.
                bundle.putString("ID", mAdapter.getData().get(position).getMemberId());
                startActivity(JuntoSearchActivity.this, PersonalPageActivity.class, bundle, 1);
            }
        });
    }

    @Override
    protected void bindData() {
    }

    void search(String keyword) {

        if (mPotocol == null) {
            mPotocol = new FindFriendsProtocol();
        }

        mPotocol.requestData(this, mPotocol.getUrl(), mPotocol.getParams(keyword), new ProtocolAbs.OnRespnseListener() {
            @Override
            public void onResponse(boolean isSucess, String content) {
                if (isSucess) {
                    // The parsed list replaces mListData, and a new adapter is built for each
                    // non-empty result instead of updating the old one.
                    mListData = mPotocol.parse(content);
                    if (mListData.size() == 0) {
                        // On zero matches the toast says the account does not exist, and the
                        // previous results remain listed.
                        showToast2s(JuntoSearchActivity.this, "账号不存在");
                    } else {
                        mAdapter = new JuntoSearchAdapter(JuntoSearchActivity.this, mListData);
                        mListView.setAdapter(mAdapter);
                    }

                } else {
                    // Shows the protocol's result message for the refused search.
                    showToast2s(JuntoSearchActivity.this, mPotocol.getResultMsg());
                }
            }
        }, new ProtocolAbs.OnErrorListener() {
            @Override
            public void onError(VolleyError error) {
                Log.e("", "ErrorListener：  " + error.getMessage());
                // timeouts and connection failures carry no response
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    showToast2s(JuntoSearchActivity.this, new String(error.networkResponse.data));
                }
            }
        });
    }

    @Override
    protected void request() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
