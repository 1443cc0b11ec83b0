/*
 * Vertical LinearLayout that stacks a pull-down refresh header, a content view supplied by a
 * subclass, and a load-more footer, and turns touch and scroll events into refresh and load
 * requests. Header and footer are hidden by giving them negative padding equal to their measured
 * height, and revealed by moving that padding toward zero. Touch moves drive a small state machine
 * in mCurrentStatus (idle, pull, release, refreshing, loading), and listeners are notified when a
 * refresh or load starts. Callers must call refreshComplete or loadComplete when their work ends,
 * because refreshing and loading block further pulls and loads until the status returns to idle.
 */
package com.mellabex.taok.widgets.base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.manager.SharePreferenceManager;

import java.text.SimpleDateFormat;

/**
 * 可下拉刷新的基类
 * FIXME 初始的属性配置都抽象出来
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements AbsListView.OnScrollListener {
    /**
     * Footer text shown once setFooterShown(false) marks the data as ended.
     */
    private static final String DATA_END = "已经全部加载完毕";
    /**
     * Created by the subclass in initContentView and placed at child index 1, between header and
     * footer.
     */
    protected T mContentView;
    protected ViewGroup mHeaderView;
    protected ViewGroup mFooterView;
    protected ProgressBar mHeaderProgress;
    protected ImageView mIvHeaderArrow;
    /**
     * Measured once in onLayout and used both as the hide offset and as the pull distance needed
     * to switch to release-to-refresh.
     */
    protected int mHeaderViewHeight;
    protected int mFooterViewHeight;
    protected TextView mTvHeaderTips;
    protected TextView mTvHeaderUpdate;
    protected TextView mTvFooterTips;
    protected RelativeLayout mFooterRootLayout;
    private LayoutInflater mInflater;
    /**
     * 刷新动画
     */
    protected Animation mAnimation;
    /**
     * Touch 事件的初始的 Y 坐标 和当前 y 坐标
     */
    protected int mYDwon, mYCurrent;
    /**
     * 上下滑动的偏移量 正数 下拉；负数 上拉
     */
    protected int mYDistance;
    /*
     * 刷新相关
     */
    protected int mCurrentStatus;
    protected int STATUS_IDEL = 0;
    protected int STATUS_PULL_TO_REFRESH = 1;
    protected int STATUS_RELEASE_TO_REFRESH = 2;
    protected int STATUS_REFRESHING = 3;
    protected int STATUS_LOADING = 4;
    /**
     * Divides the raw finger distance; with 1 the distance is used as is.
     */
    protected int RATIO = 1;
    /**
     * Header padding follows the finger at one ninth of the distance, e.g. a 180 px drag gives 20
     * px of top padding.
     */
    protected int SCROLL_RATIO = 9;
    //  展示header 需要偏移的距离
    protected int mTouchSlop;
    protected int mScrHeight;
    /* 底部Footer 是否能点击 ； 无足够数据时 底部不可见；数据足够下拉到底部时点击可加载更多 */
    private boolean isFooterClickable = false;
    /**
     * Gates automatic loading in onScrollStateChanged together with isBottom().
     */
    private boolean isFooterNeedShow = true;
    /**
     * Defaults to false, so pull to refresh stays off until setHeaderShown(true) is called.
     */
    private boolean isHeaderNeedShow = false;
    /**
     * Once true, reaching the bottom in automatic mode shows the footer but no longer calls
     * loadMore.
     */
    private boolean isDataEnded = false;
    /**
     * 外部控制 Touch事件
     */
    private boolean isTouchExecutable = true;
    /**
     * 刷新监听器 和 上提加载更多监听器
     */
    OnRereshListener mOnRefreshListener = null;
    OnLoadListener mOnLoadListener = null;
    /**
     * Animated hide tasks; each clears its own field when it finishes so a new one can be started.
     */
    protected FooterViewHideTask mFooterHideAsync;
    protected HeaderViewHideTask mHeaderHideAsync;
    private Context mContext;

    /**
     * Builds header, content and footer as the two-argument constructor does.
     */
    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // Inflater, stored data and the progress animation are prepared before initLayout, because
        // building the header and footer needs the inflater.
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        SharePreferenceManager.init(context);
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_to_refresh_prog);
        setOrientation(VERTICAL);
        initLayout(context);
    }

    /**
     * Order matters: header goes to index 0, content to index 1, and the footer's addView at index
     * 2 only works once both earlier children exist.
     */
    protected void initLayout(Context context) {
        initHeaderView();
        initContentView();
        setContentView(mContentView);
        initFooterView();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() + 70;
        mScrHeight = context.getResources().getDisplayMetrics().heightPixels;
        //  不在这里检查 有无数据，是否应该显示 Footer 底部
    }

    /**
     * 初始化该类 mContentView
     * ListView  ScrollView  WebView
     */
    protected abstract void initContentView();

    protected void initHeaderView() {
        mHeaderView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_header, null);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_head_progress);
        mIvHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_head_arrow);     // 上拉还是下拉 标示箭头
        mTvHeaderTips = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_head_state);        // 刷新状态
        mTvHeaderUpdate = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_head_date);       // 刷新时间
        addView(mHeaderView, 0);
    }

    protected void initFooterView() {
        mFooterView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_footer, null);
        mFooterRootLayout = (RelativeLayout) mFooterView.findViewById(R.id.pull_to_refresh_footer_root);
        mTvFooterTips = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_footer_title);
        mFooterRootLayout.setOnClickListener(new OnLoadingClickListener());
        addView(mFooterView, 2);
    }

    /**
     * Automatic mode makes the footer non-clickable and loads as soon as the list stops at the
     * bottom; manual mode waits for a footer click.
     */
    public void setAudoMode(boolean auto) {
        isFooterClickable = !auto;
        if (isFooterClickable) {
            mTvFooterTips.setText("点击加载更多");
        } else {
            mTvFooterTips.setText("正在加载更多...");
        }
    }

    /**
     * Showing the footer clears the end-of-data flag and restores the text for the current mode;
     * hiding it only sets the flag and the end text, it does not move the footer.
     */
    public void setFooterShown(boolean shown) {
        if (shown) {
            isDataEnded = false;
            if (isFooterClickable) {
                mTvFooterTips.setText("点击加载更多");
            } else {
                mTvFooterTips.setText("正在加载更多...");
            }
        } else {
            isDataEnded = true;
            mTvFooterTips.setText(DATA_END);
        }
    }

    /**
     * 是否正在刷新
     */
    public boolean isRefreshingOrLoading() {
        return (mCurrentStatus == STATUS_REFRESHING || mCurrentStatus == STATUS_LOADING);
    }

    /**
     * 是否超过了空闲状态 初始化的时候可能为空数据
     */
    public boolean isExecutingAction() {
        return mCurrentStatus != STATUS_IDEL;
    }

    /* 是否需要显示 Header 头部  */
    public void setHeaderShown(boolean shown) {
        isHeaderNeedShow = shown;
    }

    /* 控制touch事件 */
    public void setOnTouchExecutable(boolean executable) {
        isTouchExecutable = executable;
    }

    /**
     * The measured heights are read on the first changed layout while mHeaderViewHeight is still
     * 0, then both bars are pushed out of sight by their own height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mHeaderViewHeight <= 0) {
            mHeaderViewHeight = mHeaderView.getHeight();
            adjustHeaderPadding(-mHeaderViewHeight);
            mFooterViewHeight = mFooterView.getHeight();
            adjustFooterPadding(-mFooterViewHeight);
        }
    }

    /**
     * 子类控件 添加，未加进去时 onLayout未回调
     */
    public void setContentView(T view) {
        this.mContentView = view;
        LinearLayout.LayoutParams mLayoutParam = (LayoutParams) mContentView.getLayoutParams();
        if (mLayoutParam == null) {
            mLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        mLayoutParam.bottomMargin = 0;
        mLayoutParam.weight = 1.0f;
        mContentView.setLayoutParams(mLayoutParam);
        addView(mContentView, 1);
    }

    public T getContentView() {
        return mContentView;
    }

    /**
     * Takes over a move only when the content reports it is at its top and the finger has moved
     * down, so downward pulls go to onTouchEvent while other gestures still reach the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYDwon = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mYDistance = (int) ev.getRawY() - mYDwon;
                if (isTop() && mYDistance > 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下位置，空闲时隐藏刷新头部
                mYDwon = (int) event.getRawY();
                if (mCurrentStatus == STATUS_IDEL) {
                    hideHeaderView();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 松手：根据当前状态 收起头部 或者 开始刷新
                if (mCurrentStatus != STATUS_REFRESHING && mCurrentStatus != STATUS_LOADING) {
                    if (mCurrentStatus == STATUS_PULL_TO_REFRESH) {
                        hideHeaderView();
                        mCurrentStatus = STATUS_IDEL;
                        updateRefreshStatus();
                    }
                    if (mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
                        mCurrentStatus = STATUS_REFRESHING;
                        updateRefreshStatus();
                        doRefresh();
                    }
                    if (mCurrentStatus == STATUS_IDEL) {
                        hideHeaderView();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                mYCurrent = (int) event.getRawY();
                // Example with a 120 px header: a 200 px drag exceeds the slop, turns idle into
                // pull, then into release because 200 >= 120, and sets top padding to 200 / 9 =
                // 22.
                mYDistance = (mYCurrent - mYDwon) / RATIO;
                if (Math.abs(mYDistance) > mTouchSlop && isHeaderNeedShow && isTouchExecutable
                        && mCurrentStatus != STATUS_REFRESHING && mCurrentStatus != STATUS_LOADING) {
                    if (mCurrentStatus == STATUS_IDEL) {
                        mCurrentStatus = STATUS_PULL_TO_REFRESH;
                    }

                    // 归零到下拉刷新 或者 松开即可刷新？
                    if (mCurrentStatus == STATUS_PULL_TO_REFRESH) {
                        if (mYDistance >= mHeaderViewHeight) {
                            mCurrentStatus = STATUS_RELEASE_TO_REFRESH;
                            rotateHeaderArrow();
                        } else if (mYDistance <= 0) {
                            mCurrentStatus = STATUS_IDEL;
                        }
                    }

                    // Going back under the header height flips release to pull; rotateHeaderArrow
                    // runs after the status change so it picks the matching direction.
                    if (mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
                        if (mYDistance > 0 && mYDistance < mHeaderViewHeight) {
                            mCurrentStatus = STATUS_PULL_TO_REFRESH;
                            rotateHeaderArrow();
                        }
                    }
                    updateRefreshStatus();
                    adjustHeaderPadding((mYDistance / SCROLL_RATIO));
                }
                break;
            }
        }
        // The event is still passed to LinearLayout, and its return value is what this method
        // reports.
        return super.onTouchEvent(event);
    }

    /**
     * 判断顶部底部 有无数据 是否自动加载
     */
    protected abstract boolean isTop();

    protected abstract boolean isBottom();

    /**
     * When scrolling stops after an upward swipe and no request is running, the footer is shown at
     * the bottom and, in automatic mode with more data, loading starts; anywhere else the footer
     * is hidden and the status reset to idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 滑动停止
            if (mFooterView != null && mYDistance < 0 && mCurrentStatus != STATUS_REFRESHING && mCurrentStatus != STATUS_LOADING) {
                Log.d("", "-------------OnScrollStateChanged----------------");
                if (isBottom() && isFooterNeedShow) {
                    Log.d("", "----滑动到了底部，且底部需要显示----");
                    showLoadMore();
                    if (!isFooterClickable && !isDataEnded) {
                        loadMore();
                    }
                } else {
                    mCurrentStatus = STATUS_IDEL;
                    adjustFooterPadding(-mFooterViewHeight);
                }
            }
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {// 快速滑动
            // A fling that is not at the bottom hides the footer, so a half-shown footer does not
            // stay while the list moves.
            if ((!isBottom() || !isFooterNeedShow) && mCurrentStatus != STATUS_REFRESHING && mCurrentStatus != STATUS_LOADING) {
                mCurrentStatus = STATUS_IDEL; // 未到达底部
                adjustFooterPadding(-mFooterViewHeight);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 执行刷新任务
     */
    private void doRefresh() {
        adjustHeaderPadding(0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /**
     * 显示加载更多 FooterView
     */
    private void showLoadMore() {
        if (mOnLoadListener != null) {
            adjustFooterPadding(0);
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (mOnLoadListener != null) {
            mCurrentStatus = STATUS_LOADING;
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Must be called after a refresh ends; it resets the header text and arrow and hides the
     * header again.
     */
    public void refreshComplete() {
        mCurrentStatus = STATUS_IDEL;
        updateRefreshStatus();
        adjustHeaderPadding(-mHeaderViewHeight);
    }

    /**
     * Must be called after a load ends, otherwise the status stays loading and further loads are
     * blocked.
     */
    public void loadComplete() {
        mCurrentStatus = STATUS_IDEL;
        adjustFooterPadding(-mFooterViewHeight);
    }

    /**
     * update HeadView status
     */
    protected void updateRefreshStatus() {
        if (mCurrentStatus == STATUS_IDEL) {
            mIvHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            mTvHeaderTips.setText(R.string.pull_to_refresh);
            mIvHeaderArrow.clearAnimation();
            mHeaderProgress.clearAnimation();
        } else if (mCurrentStatus == STATUS_PULL_TO_REFRESH) {
            mIvHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            mTvHeaderTips.setText(R.string.pull_to_refresh);
        } else if (mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
            mIvHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            mTvHeaderTips.setText(R.string.release_to_refresh);
        } else if (mCurrentStatus == STATUS_REFRESHING) {
            mIvHeaderArrow.setVisibility(View.GONE);
            mIvHeaderArrow.clearAnimation();
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderProgress.clearAnimation();
            mTvHeaderTips.setText(R.string.refreshing);
            mHeaderProgress.setAnimation(mAnimation);
            //	存下刷新时间
            SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String currTime = formater.format(System.currentTimeMillis());
            SharePreferenceManager.putSpreferenceData_String(mContext, "pull_to_refresh_last_update", currTime);
        }
        String updateTime = SharePreferenceManager.getSpreferenceData_String(mContext, "pull_to_refresh_last_update");
        if (!TextUtils.isEmpty(updateTime) && !updateTime.equals("null")) {
            mTvHeaderUpdate.setText("上次更新：" + updateTime);
        } else {
            mTvHeaderUpdate.setText("上次更新");
        }
    }

    /**
     * 头部箭头旋转动画
     */
    protected void rotateHeaderArrow() {
        mIvHeaderArrow.setVisibility(View.VISIBLE);
        mIvHeaderArrow.clearAnimation();
        float fromDegrees = 0.0f;
        float toDegrees = 0.0f;
        if (mCurrentStatus == STATUS_PULL_TO_REFRESH) {
            fromDegrees = -180;
            toDegrees = 0;
        } else if (mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0;
            toDegrees = -180;
        }
        final RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(250);
        rotate.setFillAfter(true);
        mIvHeaderArrow.setAnimation(rotate);
    }

    /**
     * 隐藏 Header 头部 刷新结束后调用 immediately
     */
    protected void hideHeaderView() {
        adjustHeaderPadding(-mHeaderViewHeight);
    }

    /**
     * 隐藏 Header 头部 刷新结束后调用 异步任务
     */
    protected void refreshHeaderView() {
        mHeaderHideAsync = new HeaderViewHideTask();
        mHeaderHideAsync.execute(Integer.valueOf(0));
    }

    /**
     * Used by the hide tasks to space their steps; an interrupt is printed and the step goes on.
     */
    private void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative top padding moves the header above the visible top; bottom padding is always
     * reset to 0.
     */
    protected void adjustHeaderPadding(int paddingTop) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), paddingTop, mHeaderView.getPaddingRight(), 0);
    }

    protected void adjustFooterPadding(int paddingBottom) {
        mFooterView.setPadding(mFooterView.getPaddingLeft(), 0, mFooterView.getPaddingRight(), paddingBottom);
    }

    /**
     * Steps are 5 px, with the remainder removed first so the last step lands on the target. From
     * 12 toward 0: remainder 2, then 12 to 7 to 2, then 2 minus 2 gives 0. The loop checks the
     * view's padding, which changes only when onProgressUpdate runs on the UI thread.
     */
    protected class HeaderViewHideTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int targetPadding = params[0];
            int paddingTop = mHeaderView.getPaddingTop();
            int unit = 5;
            int temp = paddingTop % unit;
            while (mHeaderView.getPaddingTop() > targetPadding) {
                if (paddingTop - temp == targetPadding) {
                    paddingTop = temp == 0 ? targetPadding : paddingTop - temp;
                } else {
                    paddingTop = paddingTop - unit;
                }
                publishProgress(Integer.valueOf(paddingTop));
                sleep(5);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            adjustHeaderPadding(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mHeaderHideAsync != null) {
                mHeaderHideAsync.cancel(true);
                mHeaderHideAsync = null;
            }
        }
    }

    /**
     * Moves the bottom padding one pixel per step toward 0 for a target of 0, or further negative
     * for a negative target, and stops at the target or once the padding leaves the range from
     * -mFooterViewHeight to 0. From -40 toward 0 it publishes -39, -38, and so on up to 0.
     */
    protected class FooterViewHideTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int targetPadding = params[0];
            int paddingBottom = mFooterView.getPaddingBottom();
            int temp = 1;
            while (paddingBottom != targetPadding && paddingBottom <= 0 && paddingBottom >= -mFooterViewHeight) {
                if (targetPadding == 0) {
                    paddingBottom = paddingBottom + temp;
                } else if (targetPadding < 0) {
                    paddingBottom = paddingBottom - temp;
                }
                publishProgress(Integer.valueOf(paddingBottom));
                sleep(1);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            adjustFooterPadding(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mFooterHideAsync != null) {
                mFooterHideAsync.cancel(true);
                mFooterHideAsync = null;
            }
        }
    }

    /**
     * Footer clicks start a load only in manual mode; in automatic mode the click does nothing.
     */
    class OnLoadingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isFooterClickable) {
                loadMore();
            }
        }
    }

    /**
     * Called from doRefresh after a release past the header height; the implementer must finish
     * with refreshComplete.
     */
    public interface OnRereshListener {
        public void onRefresh();
    }

    /**
     * Called from loadMore; the implementer must finish with loadComplete.
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    public void setOnRefreshListener(OnRereshListener listener) {
        this.mOnRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.mOnLoadListener = listener;
    }

}
