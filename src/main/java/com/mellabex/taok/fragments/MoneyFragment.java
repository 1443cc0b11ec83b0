/*
 * Shows a paged money list under an ad header made of a rotating banner and a horizontal strip.
 * Starting, reloading and pull-to-refresh each fire three requests at once: banner ads, strip ads
 * and one list page. The two ad callbacks meet in setHeaderIfNecessary, whose second call sets
 * AllowSetHeader. The first list page sets AllowSetAdapter. Handler message 1 builds the header
 * and the adapter only when both flags are true, and every request completion posts message 0 to
 * count down reloadCount. A one-second CountDownTimer lowers each item's left time and redraws the
 * list.
 */
package com.mellabex.taok.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.money.CashDetailVActivity;
import com.mellabex.taok.activitys.money.MoneySearchActivity;
import com.mellabex.taok.activitys.money.PrefDetailVActivity;
import com.mellabex.taok.adapters.HorizontalGalleryAdapter;
import com.mellabex.taok.adapters.MoneyAdapter;
import com.mellabex.taok.base.BaseFragment;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.MoneyItem;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.money.AdInfoProtocol;
import com.mellabex.taok.protocols.money.MoneyProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.HorizontalScrollGridView;
import com.mellabex.taok.widgets.view.NoDataWebview;
import com.mellabex.taok.widgets.view.PullToRefreshListView;
import com.mellabex.taok.widgets.viewpager.LooperLayout;
import com.mellabex.taok.widgets.viewpager.LooperViewPager;

import java.util.ArrayList;
import java.util.List;

public class MoneyFragment extends BaseFragment {
	private TopBar mTopBar;
	private PullToRefreshListView mPullToRefresh;
	private ListView mListView;
	private NoDataWebview mNoDataWebView;
	//定义负责请求网络的Protocol
	private MoneyProtocol mProtocol;
	private AdInfoProtocol mAdProtocol;
	//适配器
	private MoneyAdapter mAdapter;
	//头部
	private View  mHeaderView;
	private LooperLayout mHeaderLooperLayout;
	private HorizontalScrollGridView mHeaderGridView;
	private LinearLayout mHeaderTodayLayout;
	private View mHeaderDiv;
	//List
	private List<MoneyItem> listData=new ArrayList<MoneyItem>();
	private List<AdInfo> mLunboData=new ArrayList<AdInfo>();
	/**
	 * Built from mLunboData by CommonUtils.getStringList; banner clicks index mLunboData by the
	 * banner position, so the two lists must line up one-to-one.
	 */
	private List<String> mLunboUrls=new ArrayList<String>();
	private List<AdInfo> mHorizontalData=new ArrayList<AdInfo>();
	//分页数据
	private int pageIndex=1;
	private int mTotalData=0;
	//下拉刷新
    private boolean isRefreshable=false;
    //Loading
    LoadingDialog mLoadingDialog;
    
    /**
     * Created lazily on the first successful page-1 response and cancelled in onDestroy.
     */
    private CountDownTimer mCountTimer;
    //timer reload count
  	private boolean isReloading=false;
  	/**
  	 * Requests still outstanding out of the three started together; each message 0 decrements it,
  	 * and reaching 0 clears isReloading.
  	 */
  	private int reloadCount=3;
  	/**
  	 * Gate flags: the list and the header are built only when both are true, so whichever of the
  	 * two loads finishes last triggers the build.
  	 */
  	private boolean AllowSetAdapter=false;
	private boolean AllowSetHeader=false;
	/**
	 * Toggles on each ad callback; true means one of the two ad requests has finished and the
	 * other is still pending.
	 */
	private boolean isImagesGeted=false;
    
	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content view is kept across view recreation; the tag records a fresh inflate (true)
		// or a reused view (false).
		if(mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_money, container, false);
			mContentView.setTag(true);
		} else {
			mContentView.setTag(false);
		}
		// On a reused view the existing adapter is attached again, so the list does not come back
		// empty.
		if (mListView!=null) {
			mListView.setAdapter(mAdapter);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountTimer!=null) {
        	mCountTimer.cancel();
		}
        System.gc();
    }
	
	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findView(R.id.money_topBar);
		mNoDataWebView = (NoDataWebview) findView(R.id.money_nodata_view);
		mPullToRefresh=(PullToRefreshListView)findView(R.id.money_list);
		// The ad header is added later in setHeader, which shifts list positions by one.
		mListView=mPullToRefresh.getListView();
		//listview配置
		ViewUtils.configListView(mListView);
		//可下拉刷新
		mPullToRefresh.setHeaderShown(true);
		mPullToRefresh.setAudoMode(true);
		initHeaderView();
		setHeaderWidth();
	}


	private void initHeaderView() {
		mHeaderView=mInflater.inflate(R.layout.view_header_looper_viewpagers, null);
		mHeaderLooperLayout=(LooperLayout)mHeaderView.findViewById(R.id.money_looperLayout);
		mHeaderGridView=(HorizontalScrollGridView)mHeaderView.findViewById(R.id.money_horizontalGridView);
		mHeaderTodayLayout=(LinearLayout)mHeaderView.findViewById(R.id.money_today_layout);
		mHeaderDiv=mHeaderView.findViewById(R.id.money_header_div);
		mHeaderGridView.setPaddingLeft(mActivity, 10);
	}


	private void setHeaderWidth() {
		// Banner height is 30% of screen width; for example, 1080 px gives 324 px.
		int mLunboHeight=(int)(mScreenWidth*0.3);
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLunboHeight);
		mHeaderLooperLayout.setLayoutParams(mParams);
	}


	private void setHeader() {
		// There is no else branch, so the banner's visibility is left unchanged when there is no
		// banner data.
		if (!CommonUtils.isBlank(mLunboData) && !CommonUtils.isBlank(mLunboUrls)) {
			mHeaderLooperLayout.setVisibility(View.VISIBLE);
			mHeaderLooperLayout.setPagerAdapter(mActivity, 
					mLunboUrls,
					null,
					new LooperViewPager.OnPagerClickListener() {
						
						@Override
						public void onPagerClick(View v, int position, String url) {
							jumpToAdDetail(mActivity,mLunboData.get(position));
						}
					});
			//开始轮播
			mHeaderLooperLayout.startPlay();
		}
		
		if (!CommonUtils.isBlank(mHorizontalData) && mHorizontalData.size()>0) {
			mHeaderGridView.setVisibility(View.VISIBLE);
			mHeaderDiv.setVisibility(View.VISIBLE);
			mHeaderTodayLayout.setVisibility(View.VISIBLE);
			HorizontalGalleryAdapter mAdaper=new HorizontalGalleryAdapter(mActivity, mHorizontalData,true,mHeaderGridView.getItemWidth(mActivity));
			mHeaderGridView.setAdapter(mActivity, mAdaper, mHorizontalData.size());
			mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					jumpToAdDetail(mActivity,mHorizontalData.get(position));
				}
			});
		}else {
			mHeaderGridView.setVisibility(View.GONE);
			mHeaderDiv.setVisibility(View.GONE);
			mHeaderTodayLayout.setVisibility(View.GONE);
		}
		// setHeader runs again after every refresh, and this check keeps the header from being
		// added twice.
		if (mListView.getHeaderViewsCount()==0) {
			mListView.addHeaderView(mHeaderView);
		}
	}


	@Override
	protected void setEventListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 skips the list header view
				int type=mAdapter.getData().get(position-1).getType();
				Bundle bundle=new Bundle();
				bundle.putString("ID", mAdapter.getData().get(position-1).getId());
				// Type 1 opens the cash detail; types 2 and 3 open the preferential detail with
				// the type passed as "Type"; any other type does nothing on click.
				if (type==1) {
					((MainActivity)mActivity).goToActivity(mActivity, CashDetailVActivity.class,bundle);
				}else if (type==2 || type==3) {
					bundle.putInt("Type", type);
					((MainActivity)mActivity).goToActivity(mActivity, PrefDetailVActivity.class,bundle);
				}
			}
		});
		
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			
			@Override
			public void onRightClick(View v) {
				Intent in=new Intent(mActivity, MoneySearchActivity.class);
				goToActivity(in);
			}
		});
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and clears both gates, so the header and adapter are
				// rebuilt only after all fresh data arrives. isRefreshable also keeps requestData
				// from showing the loading dialog.
				pageIndex=1;
				isRefreshable=true;
				mPullToRefresh.setFooterShown(true);
				AllowSetHeader=false;
				AllowSetAdapter=false;
				getPlayImages();
				getSpecialImages();
				requestData(pageIndex);
			}
		});
		
		mPullToRefresh.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Loads the next page only if items remain; for example, with mTotalData 25, page
				// 2 gives 25 > 20 and loads page 3, while page 3 gives 25 > 30 and stops.
				if (mTotalData>pageIndex*10) {
					pageIndex++;
					requestData(pageIndex);
				}
			}
		});
		
		mNoDataWebView.addOnImgClickListener(new NoDataWebview.OnImgClickListener() {
			
			@Override
			public void onImgClick(View v) {
				// isReloading blocks a second reload while any of the three requests is still
				// outstanding; the data lists are cleared and the count reset to 3 before
				// refetching.
				if (!isReloading) {
					listData.clear();
					mLunboData.clear();
					mLunboUrls.clear();
					mHorizontalData.clear();
					isReloading=true;
					reloadCount=3;
					pageIndex=1;
					getPlayImages();
					getSpecialImages();
					requestData(pageIndex);
				}
			}
		});
	}
	
	@Override
	protected void bindData() {
		mProtocol=new MoneyProtocol();
		mAdProtocol=new AdInfoProtocol();
		// The first load is counted as a reload, so the retry image stays inert until all three
		// requests finish.
		isReloading=true;
		reloadCount=3;
		getPlayImages();
		getSpecialImages();
		requestData(pageIndex);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes any pending refresh animation when the fragment is paused, since its response may
		// arrive after the view is gone.
		if (isRefreshable) {
			mPullToRefresh.refreshComplete();
			isRefreshable=false;
		}
	}
	
	
	void initCountDownTimer() {
		// Runs for 24 hours, ticking once per second.
		mCountTimer=new CountDownTimer(86400000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				if (mAdapter!=null) {
					List<MoneyItem> mDatas=mAdapter.getData();
					int length=mDatas.size();
					for (int i = 0; i < length; i++) {
						// Left time drops by one per tick and is clamped at 0; for example, a
						// value of 1 becomes 0 and then stays 0.
						if (mDatas.get(i).getLeftTime()>1) {
							mDatas.get(i).setLeftTime(mDatas.get(i).getLeftTime()-1);
						}else {
							mDatas.get(i).setLeftTime(0);
						}
					}
					// The same item objects are mutated in place and then handed back so the
					// adapter redraws the countdowns.
					mAdapter.updateSetDataChanged(mDatas);
				}
				
			}
			
			@Override
			public void onFinish() {
			}
		};
	}
	
	void setAdapter(List<MoneyItem> datas){
		// A new adapter is built for every page-1 load; later pages go through notifyAdapter
		// instead.
		mAdapter=new MoneyAdapter(mActivity, datas,mPullToRefresh);
		mListView.setAdapter(mAdapter);
		mAdapter.setListView(mListView);
	}
	
	void notifyAdapter(List<MoneyItem> datas){
		mAdapter.notifyDataSetChanged(datas);
	}
	
	/**
	 * 显示或隐藏无数据视图
	 * @param no_data
	 */
	void setNoData(boolean no_data){
		if (no_data) {
			mNoDataWebView.setVisibility(View.VISIBLE);
		}else {
			mNoDataWebView.setVisibility(View.GONE);
		}
	}
	
	void hideFooterIfNeed(){
		//数据已经加载完了，不用显示加载更多
		if (mTotalData<=pageIndex*10) {
			mPullToRefresh.setFooterShown(false);
		}
	}
	
	void resetRefreshOrLoadStatus(int pageIndex){
		// A pull refresh ends the refresh animation, a later page ends load-more, and a plain page
		// 1 ends neither; any loading dialog is dismissed in every case.
		if (isRefreshable) {
			mPullToRefresh.refreshComplete();
			isRefreshable=false;
		}else {
			if (pageIndex>1) {
				mPullToRefresh.loadComplete();
			}
		}
		if (mLoadingDialog!=null) {
			mLoadingDialog.dismiss();
			mLoadingDialog=null;
		}
	}
	
	synchronized void requestData(final int pageIndex){
		// The blocking dialog appears only for the initial or reload page 1, not for pull refresh
		// or later pages.
		if (pageIndex==1 && !isRefreshable) {
			mLoadingDialog=((MainActivity)mActivity).showLoadingDialog();
		}
		mProtocol.requestData(mActivity,
				mProtocol.getUrl(),
				mProtocol.getParams(null,pageIndex),
				new ProtocolAbs.OnRespnseListener() {
					
					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							List<MoneyItem> mTemp=mProtocol.parse(result);
							mTotalData=mProtocol.getDataTotal(result);
							// Page 1 replaces listData and asks the handler to build the list,
							// which happens only once the header gate is also open. The timer is
							// then restarted.
							if (pageIndex<=1) {
								if (mTemp!=null && mTemp.size()>0) {
									setNoData(false);
								}else{
									setNoData(true);
								}
								listData=mTemp;
								AllowSetAdapter=true;
								mReloadHandler.sendEmptyMessage(1);
								if (mCountTimer==null) {
									initCountDownTimer();
								}
								// Cancelling before start restarts the countdown on each
								// first-page load instead of stacking timers.
								mCountTimer.cancel();
								mCountTimer.start();
							}else {
								// Later pages append to listData and refresh the existing adapter.
								if (mTemp!=null) {
									listData.addAll(mTemp);
								}
								notifyAdapter(listData);
							}
							hideFooterIfNeed();
						}else {
							Toast.makeText(mActivity, mProtocol.getResultMsg(), 2000).show();
							if (pageIndex<=1) {
								CommonUtils.OnOtherErrorWebviewSet(mActivity.getResources(), mNoDataWebView);
								setNoData(true);
							}else {
								// A failed later page rolls the field back to the previous page so
								// the next load-more retries it; the parameter shadows the field,
								// hence the qualified name.
								MoneyFragment.this.pageIndex=pageIndex-1;
							}
						}
						resetRefreshOrLoadStatus(pageIndex);
						// Counts this request as finished toward reloadCount, on success and
						// failure alike.
						mReloadHandler.sendEmptyMessage(0);
					}
				},
				new ProtocolAbs.OnErrorListener() {
					
					@Override
					public void onError(VolleyError error) {
						if (pageIndex<=1) {
							CommonUtils.OnErrorWebviewSet(mActivity.getResources(), mNoDataWebView,error);
							setNoData(true);
						}else {
							MoneyFragment.this.pageIndex=pageIndex-1;
						}
						// Shows the server's error body, when there is one, as a toast.
						if (error.networkResponse!=null && error.networkResponse.data!=null) {
							Toast.makeText(mActivity, new String(error.networkResponse.data), 2000).show();
						}
						resetRefreshOrLoadStatus(pageIndex);
						mReloadHandler.sendEmptyMessage(0);
					}
				});
	}
	
	private void getPlayImages() {
		mAdProtocol.requestData(mActivity,mAdProtocol.getURL(0), null,
			new ProtocolAbs.OnRespnseListener() {
				
				@Override
				public void onResponse(boolean success, String result) {
					if (success) {
						List<AdInfo> mTemp=mAdProtocol.parse(result);
						// A null parse result keeps the previous banner data.
						if (mTemp!=null) {
							mLunboData=mTemp;
							mLunboUrls=CommonUtils.getStringList(mLunboData);
						}
					}
					setHeaderIfNecessary();
					mReloadHandler.sendEmptyMessage(0);
				}
			}, new ProtocolAbs.OnErrorListener() {
				
				@Override
				public void onError(VolleyError error) {
					setHeaderIfNecessary();
					mReloadHandler.sendEmptyMessage(0);
				}
			});
	}
	
	// The header is set only once both ad requests have finished
	private void setHeaderIfNecessary() {
		// The first ad callback only sets the flag; the second resets it and opens the header
		// gate. For example, strip ads finish first (flag true), then banner ads finish (flag
		// false, AllowSetHeader true, message 1 sent).
		if (isImagesGeted) {
			isImagesGeted=false;
			AllowSetHeader=true;
			mReloadHandler.sendEmptyMessage(1);
		}else {
			isImagesGeted=true;
		}
	}


	private void getSpecialImages() {
		mAdProtocol.requestData(mActivity,mAdProtocol.getURL(1), null,
				new ProtocolAbs.OnRespnseListener() {
					
					@Override
					public void onResponse(boolean success, String result) {
						if (success) {
							List<AdInfo> mTemp=mAdProtocol.parse(result);
							if (mTemp!=null) {
								mHorizontalData=mTemp;
							}
						}
						setHeaderIfNecessary();
						mReloadHandler.sendEmptyMessage(0);
					}
				}, new ProtocolAbs.OnErrorListener() {
					
					@Override
					public void onError(VolleyError error) {
						setHeaderIfNecessary();
						mReloadHandler.sendEmptyMessage(0);
					}
				});
	}
	
	// what 0: a request finished; what 1: try to show header and list
	private Handler mReloadHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				reloadCount--;
				if (reloadCount==0) {
					isReloading=false;
				}
			}else if (msg.what==1){
				// Reached by both the list path and the header path; only the later of the two
				// finds both gates open and performs the build.
				if (AllowSetHeader && AllowSetAdapter) {
					setHeader();
					setAdapter(listData);
				} 
			}
		}
		
	};
}
