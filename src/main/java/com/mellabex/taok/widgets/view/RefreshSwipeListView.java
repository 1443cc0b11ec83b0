/*
 * A ListView that joins three behaviours: pull-down refresh through a header whose top padding
 * follows the finger, load-more through a footer that appears when a scroll settles at the bottom,
 * and swipe-open row menus by wrapping the adapter in SwipeMenuAdapter. onTouchEvent feeds every
 * gesture both to the refresh helpers (OnPointerDown, OnPointerMove, OnPointerUp) and to the swipe
 * tracking around mTouchView and mTouchState. mStatus is shared by header and footer, and the drag
 * and scroll paths ignore new gestures while it is REFRESHING or LOADING. Callers must call
 * onRefreshCompleted or OnLoadingCompleted once their listener's work is done, because only those
 * methods move mStatus out of those two states.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.swipelistview.SwipeMenu;
import com.mellabex.taok.swipelistview.SwipeMenuAdapter;
import com.mellabex.taok.swipelistview.SwipeMenuCreator;
import com.mellabex.taok.swipelistview.SwipeMenuLayout;
import com.mellabex.taok.swipelistview.SwipeMenuView;

import java.text.SimpleDateFormat;

public class RefreshSwipeListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * The pull distance, already divided by RATIO, is divided again by this before it becomes
	 * header padding: a 210px drag gives mDistanceY 70 and a top padding of 10.
	 */
	private static final int SCROLL_RATIO = 7;	// 滑动距离及滚动距离的比值
	/**
	 * NONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH describe a drag in progress; REFRESHING and
	 * LOADING persist until the matching completed method runs.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_REFRESHING = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_PULL_TO_REFRESH = 3;
	private static final int STATE_RELEASE_TO_REFRESH = 4;

	Context context;
	private LayoutInflater mInflater;
	
	// 下拉刷新
	private OnRefreshListener mOnRefreshListener;
	private View mHeaderView;
	private RelativeLayout mHeaderLayout;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderArrow;
	private TextView mHeaderTips;
	private TextView mHeaderDate;
	private int mHeaderHeight;
	/**
	 * Raw screen coordinates; mDistanceY is positive for a downward drag, and its last value is
	 * still read by onScrollStateChanged after the finger lifts.
	 */
	private int mCurrentY, mPointerDownY, mDistanceY;
	private int mStatus = STATE_NONE;
	private Animation mAnimation;
	private HeaderViewHideTask mHeaderHideAsync;

	// 上啦加载更多
	private boolean isAutoLoadEnabled;
	private OnLoadingMoreListener mOnLoadingListener;
	private View mFooterView;
	private RelativeLayout mFooterLayout;
	private TextView mFooterTips;
	private ProgressBar mFooterProgress;
	private int mFooterHeight;
	private FooterViewHideTask mFooterHideAsync;

	
	// 滑动删除
	private static final int RATIO = 3;
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnSwipeListener mOnSwipeListener;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private SwipeMenuLayout mTouchView;
	
	/**
	 * Stays NONE until a move passes MAX_Y or MAX_X, then stays at Y (list scroll) or X (row
	 * swipe) until the next down resets it.
	 */
	private int mTouchState;
	private int mTouchPosition;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Written in dp and converted to pixels once in init.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;

	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;
	
	public RefreshSwipeListView(Context context) {
		super(context);
		init(context);
	}

    public RefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context);
    }

    public RefreshSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init(context);
    }

	private void init(Context context) {
		this.context = context;
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		mTouchState = TOUCH_STATE_NONE;
		initPullToRefresh();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The height guard means the header and footer are measured and hidden by negative padding
		// only on the first changed layout; a 60px header gets top padding -60, which places it
		// just out of view.
		if (changed && mHeaderHeight <= 0) {
		    mHeaderHeight = mHeaderView.getHeight();
			adjustHeaderPadding(-mHeaderHeight);
			
			mFooterHeight = mFooterView.getHeight();
			adjustFooterPadding(-mFooterHeight);
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The caller's adapter is wrapped so every row can host a swipe menu; a menu tap is
		// reported with the row position and then closes the open menu.
		super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
			@Override
			public void createMenu(SwipeMenu menu) {
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}

			@Override
			public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
				}
				if (mTouchView != null) {
					mTouchView.smoothCloseMenu();
				}
			}
		});
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		mCloseInterpolator = interpolator;
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		mOpenInterpolator = interpolator;
	}

	public Interpolator getOpenInterpolator() {
		return mOpenInterpolator;
	}

	public Interpolator getCloseInterpolator() {
		return mCloseInterpolator;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    boolean isTouchIntercept;
		// Events other than a down, with no swipe row taken, skip the swipe handling: they go to the
		// pull-down refresh and then to the ListView.
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				OnPointerMove(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				OnPointerUp(ev);
			}
		    isTouchIntercept = super.onTouchEvent(ev);
		} else {
			MotionEventCompat.getActionMasked(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				OnPointerDown(ev);
				
				// Remembers the previous row so a down on the row whose menu is already open can
				// go straight to that menu.
				int oldPos = mTouchPosition;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;
				mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

				// 按下的是已展开菜单的同一项，继续交给菜单处理
				if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
					mTouchState = TOUCH_STATE_X;
					mTouchView.onSwipe(ev);
					return true;
				}

				// pointToPosition returns -1 off any row, giving a negative index for which
				// getChildAt returns null, so no row is taken.
				View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

				// A down on a different row while a menu is open only closes that menu and is
				// handled as an ordinary list touch.
				if (mTouchView != null && mTouchView.isOpen()) {
					mTouchView.smoothCloseMenu();
					mTouchView = null;
					return super.onTouchEvent(ev);
				}
				if (view instanceof SwipeMenuLayout) {
					mTouchView = (SwipeMenuLayout) view;
				}
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				OnPointerUp(ev);

				// At the end of a swipe the row settles itself; if it ended closed, the reference
				// is dropped so later events take the simpler path above.
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
						if (!mTouchView.isOpen()) {
							mTouchPosition = -1;
							mTouchView = null;
						}
					}
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeEnd(mTouchPosition);
					}
					// Delivered to the ListView as a cancel so a finished swipe is not also taken
					// as a click on the row.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				OnPointerMove(ev);
				
				float dy = Math.abs((ev.getY() - mDownY));
				float dx = Math.abs((ev.getX() - mDownX));
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					// Clears the pressed look of the row while it is being swiped.
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				} else if (mTouchState == TOUCH_STATE_NONE) {
					// The vertical test runs first, so a move past both limits counts as a scroll;
					// at density 2 the limits are 10px and 6px, so dx 8 with dy 4 starts a swipe.
					if (Math.abs(dy) > MAX_Y) {
						mTouchState = TOUCH_STATE_Y;
					} else if (dx > MAX_X) {
						mTouchState = TOUCH_STATE_X;
						if (mOnSwipeListener != null) {
							mOnSwipeListener.onSwipeStart(mTouchPosition);
						}
					}
				}
				break;
			default:
			    break;
			}
		    isTouchIntercept = super.onTouchEvent(ev);
		}
        return isTouchIntercept;
	}

	/**
	 * Positions outside the visible range are ignored, since only on-screen rows have a view to
	 * open.
	 */
	public void smoothOpenMenu(int position) {
		if (position >= getFirstVisiblePosition() && position <= getLastVisiblePosition()) {
			View view = getChildAt(position - getFirstVisiblePosition());
			if (view instanceof SwipeMenuLayout) {
				mTouchPosition = position;
				if (mTouchView != null && mTouchView.isOpen()) {
					mTouchView.smoothCloseMenu();
				}
				mTouchView = (SwipeMenuLayout) view;
				mTouchView.smoothOpenMenu();
			}
		}
	}

	/**
	 * The result is truncated: 5dp at density 1.5 is 7.5px and becomes 7.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.mOnSwipeListener = onSwipeListener;
	}
	
	private void initHeaderView() {
		mHeaderView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_header, null);
		addHeaderView(mHeaderView);
		mHeaderLayout = (RelativeLayout) mHeaderView.findViewById(R.id.pull_to_refresh_header_root);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_head_progress);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_head_arrow);
		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_head_state);
		mHeaderDate = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_head_date);
	}
	
	private void initFooterView() {
		mFooterView = (ViewGroup) mInflater.inflate(R.layout.pull_to_refresh_footer, null);
		addFooterView(mFooterView);
		mFooterLayout = (RelativeLayout)mFooterView.findViewById(R.id.pull_to_refresh_footer_root);
		mFooterProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_footer_progress);
		if (null == mAnimation) {
			mAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_to_refresh_prog);
		}
		mFooterProgress.setAnimation(mAnimation);

		mFooterTips = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_footer_title);
		// A tap on the footer loads more only when auto-loading is off; this path checks only the
		// listener and that flag.
		mFooterLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (null != mOnLoadingListener && !isAutoLoadEnabled) {
					mStatus = STATE_LOADING;
					mOnLoadingListener.onLoading();
				}
			}
			
		});
	}
	
	private void initPullToRefresh() {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHeaderView();
		initFooterView();
		// Position 1 is the first row after the header added just above.
		setSelection(1);
		setOnScrollListener(this);
		SharePreferenceManager.init(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_to_refresh_prog);
	}

	private void OnPointerDown(MotionEvent ev) {
		// Raw Y is used so the pull distance does not depend on how far the list itself has
		// scrolled.
		mPointerDownY = (int) ev.getRawY();
	}

	private void OnPointerMove(MotionEvent ev) {
		mCurrentY = (int) ev.getRawY();
		
		//向下滑为正，向上滑为负
		mDistanceY = (mCurrentY - mPointerDownY) / RATIO;
		// A pull only counts at the top of the list, with a listener set, beyond the touch slop
		// and while idle; a 300px drag gives mDistanceY 100, which passes a 60px header and enters
		// the release state.
		if (isTop() && null != mOnRefreshListener && mDistanceY > mTouchSlop && mStatus != STATE_REFRESHING
				&& mStatus != STATE_LOADING) {
			if (STATE_NONE == mStatus) { 
				mStatus = STATE_PULL_TO_REFRESH;
			}
			// 判断是否已进入松开刷新状态
			if (STATE_PULL_TO_REFRESH == mStatus) {
				if (mDistanceY >= mHeaderHeight) {
					mStatus = STATE_RELEASE_TO_REFRESH;
					rotateHeaderArrow();
				} else if (mDistanceY <= 0) {
					mStatus = STATE_NONE;
				}
			}
			// Dragging back up below the header height returns to the pull state and flips the
			// arrow back.
			if (STATE_RELEASE_TO_REFRESH == mStatus && mDistanceY > 0 && mDistanceY < mHeaderHeight) {
				mStatus = STATE_PULL_TO_REFRESH;
				rotateHeaderArrow();
			}
			updateRefreshStatus();
			// The padding is never negative here, so once a pull starts the whole header shows,
			// with a seventh of mDistanceY as extra space above it.
			adjustHeaderPadding(mDistanceY / SCROLL_RATIO);
		}
	}

	/**
	 * The checks run in sequence rather than as else-if, so a later check sees the state set by an
	 * earlier one; REFRESHING set by the release branch matches no later check, so the header
	 * stays open.
	 */
	private void OnPointerUp(MotionEvent ev) {
		if (mStatus == STATE_REFRESHING || mStatus == STATE_LOADING) {
			return;
		}
		
		if (mStatus == STATE_PULL_TO_REFRESH) {
		    hideHeaderView();
			mStatus = STATE_NONE;
			updateRefreshStatus();
		}
		if (mStatus == STATE_RELEASE_TO_REFRESH) {
			mStatus = STATE_REFRESHING;
			updateRefreshStatus();
			refresh();
		}	
		if (mStatus == STATE_NONE) {
			hideHeaderView();
		}
	}

	private void refresh() {
		// Zero padding shows the header at its natural height while the listener refreshes.
		adjustHeaderPadding(0);
		if (null != mOnRefreshListener) {
			mStatus = STATE_REFRESHING;
			mOnRefreshListener.onRefresh();
		}
	}
	
	private void loading() {
		if (null != mOnLoadingListener) {
			mStatus = STATE_LOADING;
			mOnLoadingListener.onLoading();
		}
	}
	
	private void showFooter() {
		if (null != mOnLoadingListener) {
			adjustFooterPadding(0);
			mFooterProgress.setAnimation(mAnimation);
		}
	}

	/**
	 * Hides the header at once by restoring the negative padding measured in onLayout, with no
	 * animation.
	 */
	public void onRefreshCompleted() {
		mStatus = STATE_NONE;
		updateRefreshStatus();
		adjustHeaderPadding(-mHeaderHeight);
	}
	
	public void OnLoadingCompleted() {
		mStatus = STATE_NONE;
		mFooterProgress.clearAnimation();
		adjustFooterPadding(-mFooterHeight);
	}

	protected void updateRefreshStatus() {
		if (STATE_NONE == mStatus) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderTips.setText(R.string.pull_to_refresh);
			mHeaderArrow.clearAnimation();
			mHeaderProgress.clearAnimation();
		} else if (STATE_PULL_TO_REFRESH == mStatus) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderTips.setText(R.string.pull_to_refresh);
		} else if (STATE_RELEASE_TO_REFRESH == mStatus) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderTips.setText(R.string.release_to_refresh);
		} else if (STATE_REFRESHING == mStatus) {
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderArrow.clearAnimation();
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderProgress.clearAnimation();
			mHeaderTips.setText(R.string.refreshing);
			mHeaderProgress.setAnimation(mAnimation);
			 // The moment refreshing starts is saved as text in the year/month/day hour:minute
			 // pattern; the read below shows it for every state.
			 SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			 String currTime = formater.format(System.currentTimeMillis());
			 SharePreferenceManager.putSpreferenceData_String(context, "pull_to_refresh_last_update", currTime);
		}
		
		String updateTime = SharePreferenceManager.getSpreferenceData_String(context, "pull_to_refresh_last_update");
		// A missing value, or the literal text "null", shows the label without a time.
		if(TextUtils.isEmpty(updateTime)||updateTime.equals("null")){
		    mHeaderDate.setText("上次更新");
		}else{
		    mHeaderDate.setText("上次更新：" + updateTime);
		}
	}

	/**
	 * 箭头旋转动画
	 */
	private void rotateHeaderArrow() {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.clearAnimation();
		
		// Entering the release state turns the arrow from 0 to -180 degrees, and going back turns
		// it from -180 to 0; fill-after keeps the final angle once the animation ends.
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (mStatus == STATE_PULL_TO_REFRESH) {
			fromDegrees = -180f;
			toDegrees = 0f;
		} else if (mStatus == STATE_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = -180f;
		}

		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(250);
		rotate.setFillAfter(true);
		mHeaderArrow.setAnimation(rotate);
	}
	
	/**
	 * Animates the header up to its fully hidden padding instead of jumping there.
	 */
	private void hideHeaderView() {
		mHeaderHideAsync = new HeaderViewHideTask();
		mHeaderHideAsync.execute(-mHeaderHeight);
	}
	
	/**
	 * The task only lowers the padding, so this moves the header only when its top padding is
	 * above 0.
	 */
	private void refreshHeaderView() {
	    mHeaderHideAsync = new HeaderViewHideTask();
	    mHeaderHideAsync.execute(0);
	}
	
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void adjustHeaderPadding(int paddingTop) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), paddingTop, mHeaderView.getPaddingRight(), 0);
	}
	
	protected void adjustFooterPadding(int paddingBottom) {
		// Left and right padding are copied from the header view, and the top padding is set to 0.
		mFooterView.setPadding(mHeaderView.getPaddingLeft(), 0, mHeaderView.getPaddingRight(), paddingBottom);
	}

	private boolean isTop() {
		View firstChild = getChildAt(0);
		// An empty list counts as being at the top; otherwise the header row must be first and its
		// top must not be above the list's top padding.
		return null == firstChild || (getFirstVisiblePosition() == 0 && getPaddingTop() <= firstChild.getTop());
	}

	protected boolean isBottom() {
		// With a header and footer added, getAdapter counts those rows too, so this holds when the
		// footer row is the last visible.
		return null != getAdapter() && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more is only considered once scrolling stops, after a last drag that went upward,
		// while idle, at the bottom and with a listener set.
		if (scrollState == SCROLL_STATE_IDLE && null != mFooterView && mDistanceY < 0 && mStatus != STATE_REFRESHING
				&& mStatus != STATE_LOADING && isBottom() && null != mOnLoadingListener) {
			showFooter();
			if (isAutoLoadEnabled) {
				loading();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setAutoLoadEnabled(boolean enabled) {
        isAutoLoadEnabled = enabled;
    }
	
	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}
	
	public void setOnLoadingMoreListener(OnLoadingMoreListener l) {
		mOnLoadingListener = l;
	}
	
	public interface OnRefreshListener {
		void onRefresh();
	}
	
	public interface OnLoadingMoreListener {
		void onLoading();
	}
	
	
	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public static interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}
	
	/**
	 * Lowers the header's top padding in steps: the background thread computes each value and
	 * publishes it, and onProgressUpdate applies it on the UI thread, which ends the loop once the
	 * applied padding reaches the target.
	 */
	private class HeaderViewHideTask extends AsyncTask<Integer, Integer, Void> {
	    
		@Override
		protected Void doInBackground(Integer... params) {
		    int targetPadding = params[0];
			int curPaddingTop = mHeaderView.getPaddingTop();
			int step = 5;
			// The step-5 remainder of the starting padding lets the last step land on the target:
			// from 14 toward -60 the padding goes 9, 4, -1 and on to -56, then drops by 4 to -60.
			int mode = curPaddingTop % step;
			while (mHeaderView.getPaddingTop() > targetPadding) {
			    
				if (curPaddingTop - mode == targetPadding) { 
					if (mode == 0) {
						curPaddingTop = targetPadding;
					} else {
						curPaddingTop -= mode;
					}
				} else {
					curPaddingTop -= step;
				}
				
				publishProgress(curPaddingTop);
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
            // Only drops the reference, so the next hide creates a new task.
            if (mHeaderHideAsync != null) {
                mHeaderHideAsync.cancel(true);
                mHeaderHideAsync = null;
            }
        }
	}
	
	/**
	 * Moves the footer's bottom padding one pixel per step, up toward 0 or down toward a negative
	 * target, and stops early if the value leaves the range from -mFooterHeight to 0.
	 */
	private class FooterViewHideTask extends AsyncTask<Integer, Integer, Void> {
	    
		@Override
		protected Void doInBackground(Integer... params) {
		    int targetPadding = params[0];
			int curPaddingBottom = mFooterView.getPaddingBottom();
			int step = 1;
			while (curPaddingBottom != targetPadding) {
				if (curPaddingBottom > 0 || curPaddingBottom < -mFooterHeight) {
					break;
				}
				
				if (targetPadding == 0) { 
				    curPaddingBottom += step;
				} else if (targetPadding < 0) {
				    curPaddingBottom -= step;
				}
				
				publishProgress(curPaddingBottom);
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
}
