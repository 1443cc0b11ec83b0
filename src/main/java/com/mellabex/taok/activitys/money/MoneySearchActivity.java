/*
 * Runs a keyword search for money items. setResultShown switches between two states: a keyword
 * view with the saved history (shown as autocomplete) and the server's tags in a flow layout, and
 * a paged result list; isSearchPage records which one is showing. A search starts from the IME
 * search action or a tag tap, resets pageIndex to 1 and calls startSearch. Pulling to load more
 * asks for the next page while mTotalData exceeds pageIndex*10. The first page replaces the
 * adapter and restarts a one-day timer that counts down each item's left time; later pages append
 * to the shared mSearchData.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.MoneyAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.MoneyItem;
import com.mellabex.taok.bean.TagBean;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.money.KeyWordsProtocol;
import com.mellabex.taok.protocols.money.MoneyProtocol;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.view.AutoCompleteSearchView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 赚钱 - 搜索
 * 
 */
public class MoneySearchActivity extends BaseActivity {
	AutoCompleteSearchView mSearchView;
	TextView mCancle;
	LinearLayout mKeyLayout;
	FlowLayout mGridTabs;
	PullToRefreshListView mPullToRefresh;
	ListView mListView;
	
	/**
	 * Filled from preferences by getSearchKeys and appended to by saveSearchKeys.
	 */
	ArrayList<String> mAutoCompleteData = new ArrayList<String>();
	ArrayAdapter<String> mAutoCompleteAdapter;
	KeyWordsProtocol mKeyWordProtocol;
	List<TagBean> mTabsData = new ArrayList<TagBean>();
	/**
	 * Kept so that load-more requests repeat the same keyword.
	 */
	String mCurrSearchKey;
	MoneyProtocol mMoneyProtocol;
	/**
	 * 1-based page sent with each request. The paging checks assume 10 items per page.
	 */
	int pageIndex = 1;
	/**
	 * Result total reported by the server, read only from a first-page response.
	 */
	int mTotalData = 0;
	boolean isSearchPage = false;
	List<MoneyItem> mSearchData = new ArrayList<MoneyItem>();
	MoneyAdapter mAdapter;
	private CountDownTimer mCountTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_search);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick from touching the adapter after the screen is gone.
		mSearchView.clearMemory();
		mGridTabs.removeAllViews();
		if (this.mCountTimer != null)
			this.mCountTimer.cancel();
		mAutoCompleteData = null;
		mAutoCompleteAdapter = null;
		mCurrSearchKey = null;
		pageIndex = 1;
		System.gc();
	}

	@Override
	protected void initContentView() {
		mSearchView = (AutoCompleteSearchView) findViewById(R.id.money_search_searchView);
		mCancle = (TextView) findViewById(R.id.money_search_cancle);
		mGridTabs = (FlowLayout) findViewById(R.id.money_search_grids);
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.money_search_result);
		mListView = mPullToRefresh.getListView();
		mKeyLayout = (LinearLayout) findViewById(R.id.money_search_searchkey_layout);
		
		mSearchView.setHintStyle(AutoCompleteSearchView.HINT_STYLE.LEFT);
		ViewUtils.configListView(mListView);
		mPullToRefresh.setAudoMode(true);
	}
	
	@Override
	public void onBackPressed() {
		// From the results, back returns to the keyword view instead of leaving.
		if (!isSearchPage) {
			mSearchView.setText("");
			finishA();
		} else 
			setResultShown(false);
	}

	@Override
	protected void setEventListeners() {
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action is consumed by returning true, but only the search action
				// acts, and only on non-empty text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputKeyBoard(mSearchView);

					mCurrSearchKey = mSearchView.getText().toString();
					if (!TextUtils.isEmpty(mCurrSearchKey)) {
						// The keyword goes into history before the request, so it is kept even if
						// the search fails.
						saveSearchKeys();
						pageIndex = 1;

						startSearch(mCurrSearchKey);
					}
				}

				return true;
			}
		});

		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSearchPage) {
					mSearchView.setText("");
					finishA();
				} else 
					setResultShown(false);
			}
		});

		mPullToRefresh.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: with mTotalData 25 at page 2, 25 > 20, so page 3 loads. At page 3, 25 >
				// 30 is false, so the "reached bottom" toast shows.
				if (mTotalData > pageIndex * 10) {
					pageIndex++;
					startSearch(mCurrSearchKey);
				} else
					showToast2s(MoneySearchActivity.this, "已经到底啦");
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 1 opens the cash detail, and types 2 and 3 open the pref detail with "Type"
				// added. Other types do nothing.
				int type =	((MoneyItem) mAdapter.getData().get(position)).getType();
				Bundle bundle = new Bundle();
				bundle.putString("ID", ((MoneyItem) mAdapter.getData().get(position)).getId());
				if (type == 1) {
					startActivity(MoneySearchActivity.this, CashDetailVActivity.class, bundle);
				} else if (type == 2 || type == 3) {
					bundle.putInt("Type", type);
					startActivity(MoneySearchActivity.this, PrefDetailVActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void request() {

	}

	@Override
	protected void bindData() {
		bindAutoCompleteData();
		// The screen starts on the keyword view.
		setResultShown(false);
		requestTabs();
	}

	void bindAutoCompleteData() {
		getSearchKeys();

		mAutoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mAutoCompleteData);
		mSearchView.setAdapter(mAutoCompleteAdapter);
	}

	void setTags() {
		for (final TagBean tag : mTabsData) {
			ViewUtils.addTextView(this, tag.getName(), mGridTabs, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing first and placing the cursor at the end mirrors typing the tag. The
					// search then runs like the IME action but does not save the tag to history.
					mSearchView.setText("");
					mSearchView.setText(((TextView) v).getText());
					mSearchView.setSelection(mSearchView.getText().length());

					String mSearchkey = MoneySearchActivity.this.mSearchView.getText().toString();
					if (!TextUtils.isEmpty(mSearchkey)) {
						mCurrSearchKey = mSearchkey;
						pageIndex = 1;
						startSearch(mSearchkey);
					}
				}
			});
		}
	}
	
	
	void setSearchResult(List<MoneyItem> datas) {
		if (datas != null) {
			setResultShown(true);
			// a new search may page again, though the last one reached its end
			mPullToRefresh.setFooterShown(true);
			// A new adapter per fresh search drops the earlier results.
			mAdapter = new MoneyAdapter(this, datas, mPullToRefresh);
			mListView.setAdapter(mAdapter);
		}
	}
	
	void notifiySearchResult(List<MoneyItem> datas) {
		if (datas != null) {
			setResultShown(true);
			// Later pages pass the whole accumulated list, not only the new page.
			mAdapter.notifyDataSetChanged(datas);
		}
	}
	
	void setResultShown(boolean show) {
		if (show) {
			mPullToRefresh.setVisibility(View.VISIBLE);
			mKeyLayout.setVisibility(View.GONE);
			isSearchPage = true;
		} else {
			mPullToRefresh.setVisibility(View.GONE);
			mKeyLayout.setVisibility(View.VISIBLE);
			isSearchPage = false;
		}
	}
	
	void hideFooterIfNeed() {
		// Example: total 25 at page 3 gives 25 <= 30, so the footer hides. A first page with total
		// 8 hides it at once.
		if (mTotalData <= pageIndex * 10) 
			mPullToRefresh.setFooterShown(false);
	}

	void saveSearchKeys() {
		// History is one string of keys joined by "-", stored under this preference key.
		String mHasKeys = SharePreferenceManager.getSpreferenceData_String(this, "MoneySearchAutoCompleData");
		String mThisKey = mSearchView.getText().toString();
		if (TextUtils.isEmpty(mHasKeys)) {
			SharePreferenceManager.putSpreferenceData_String(this, "MoneySearchAutoCompleData", mThisKey);
			mAutoCompleteData.add(mThisKey);
		} else if (!("-" + mHasKeys + "-").contains("-" + mThisKey + "-")) {
			// Keys are stored in one string joined by "-". The contains test matches whole keys
			// between the delimiters, so only a key already stored is skipped.
			SharePreferenceManager.putSpreferenceData_String(this, "MoneySearchAutoCompleData", mHasKeys + "-" + mThisKey);
			mAutoCompleteData.add(mThisKey);
		}
		// The adapter is rebuilt and reattached so that autocomplete includes a newly added key.
		mAutoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mAutoCompleteData);
		mSearchView.setAdapter(mAutoCompleteAdapter);
	}

	void getSearchKeys() {
		String mHasKeys = SharePreferenceManager.getSpreferenceData_String(this, "MoneySearchAutoCompleData");
		if (!TextUtils.isEmpty(mHasKeys)) {
			// Empty pieces from the split are skipped.
			String[] keys = mHasKeys.split("-");
			for (String key : keys) {
				if (!TextUtils.isEmpty(key))  {
					Log.i("", key);
					mAutoCompleteData.add(key);
				}
			}
		}
	}

	void startSearch(String keyword) {
		// Created lazily on first search, then reused for paging and for reading totals and
		// messages.
		if (mMoneyProtocol == null) 
			mMoneyProtocol = new MoneyProtocol();
		if (!TextUtils.isEmpty(keyword)) {
			mMoneyProtocol.requestData(this, mMoneyProtocol.getUrl(), mMoneyProtocol.getParams(keyword,pageIndex), new ProtocolAbs.OnRespnseListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(boolean success, String response) {
					if (success) {
						// A page of 1 or less marks a fresh search, which replaces the list
						// instead of appending to it.
						if (pageIndex <= 1) {
							mSearchData = (List<MoneyItem>) mMoneyProtocol.parse(response);
							
							if (mSearchData == null || mSearchData.size() == 0) 
								showToast2s(MoneySearchActivity.this, "没有搜索到结果");
							
							setSearchResult(mSearchData);
							mTotalData = mMoneyProtocol.getDataTotal(response);

							// Restarting on each fresh search makes the countdown run from the
							// newly loaded left times.
							if (mCountTimer == null)
								initCountDownTimer();
							mCountTimer.cancel();
							mCountTimer.start();
						} else {
							List<MoneyItem> mTemp = (List<MoneyItem>) mMoneyProtocol.parse(response);
							if (mTemp != null)
								mSearchData.addAll(mTemp);
							notifiySearchResult(mSearchData);
						}
						
						hideFooterIfNeed();
					} else {
						showToast2s(MoneySearchActivity.this, mMoneyProtocol.getResultMsg());
					}
					// For load-more requests the footer's loading state is ended. On failure,
					// pageIndex is rolled back so the next pull retries the same page.
					if (pageIndex > 1) {
						mPullToRefresh.loadComplete();
						if (!success)
							pageIndex--;
					}
				}
			}, new ProtocolAbs.OnErrorListener() {
				@Override
				public void onError(VolleyError error) {
					Log.e("", "ErrorListener：  " + error.getMessage());
					// Shows the raw response body, if any, as the message.
					if (error.networkResponse != null && error.networkResponse.data != null)
						showToast2s(MoneySearchActivity.this, new String(error.networkResponse.data));
					
					// Network errors roll back a load-more page the same way a failed response
					// does.
					if (pageIndex > 1) {
						mPullToRefresh.loadComplete();
						pageIndex--;
					}
				}
			});
		}
	}

	void requestTabs() {
		if (mKeyWordProtocol == null) 
			mKeyWordProtocol = new KeyWordsProtocol();
		mKeyWordProtocol.requestData(this, mKeyWordProtocol.getUrl(), mKeyWordProtocol.getParams(), new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean success, String response) {
				if (success) {
					// setTags appends a view to mGridTabs for each parsed tag.
					mTabsData = mKeyWordProtocol.parse(response);
					setTags();
				} else {
					showToast2s(MoneySearchActivity.this, mKeyWordProtocol.getResultMsg());
				}
			}
		}, new ProtocolAbs.OnErrorListener() {

			@Override
			public void onError(VolleyError error) {
				Log.e("", "ErrorListener：  " + error.getMessage());
				if (error.networkResponse != null && error.networkResponse.data != null)
					showToast2s(MoneySearchActivity.this, new String(error.networkResponse.data));
			}
		});
	}
	
	void initCountDownTimer() {
		// 每分钟将剩余时间减去 60 秒，持续一天
		this.mCountTimer = new CountDownTimer(86400000L, 60000L) {
			@Override
			public void onTick(long paramAnonymousLong) {
				if (mAdapter == null)
					return;
				List<MoneyItem> data = mAdapter.getData();
				if (data == null)
					return;
				for (MoneyItem item : data) {
					// Example: a left time of 150 becomes 90, and 45 becomes 0, so it never goes
					// below zero.
					if (item.getLeftTime() > 60L) {
						item.setLeftTime(item.getLeftTime() - 60L);
						continue;
					}
					item.setLeftTime(0L);
				}
				// The adapter is refreshed once per tick after all items are updated.
				mAdapter.notifyDataSetChanged(data);
			}

			@Override
			public void onFinish() {
			}
		};
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
