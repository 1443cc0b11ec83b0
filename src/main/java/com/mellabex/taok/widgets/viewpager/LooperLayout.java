/*
 * Shows an auto-advancing image carousel: a LooperViewPager with a row of dot indicators, inflated
 * from one layout and added to this LinearLayout at full size. setPagerAdapter hands the URLs to
 * the pager, builds one dot per distinct image and selects page 0. Each page change reaches
 * onPageSelected, which lights the matching dot and schedules a delayed message. The handler then
 * moves the pager one page on, which fires onPageSelected again, so the cycle continues. startPlay
 * and stopPlay set the shared hasStartPlaying flag, which the handler checks before moving.
 */
package com.mellabex.taok.widgets.viewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mellabex.taok.R;

import java.util.ArrayList;
import java.util.List;

public class LooperLayout extends LinearLayout implements
        ViewPager.OnPageChangeListener
{

    private LayoutInflater mInflater;
    private Context mContext;

    private View mContentView;
    private LooperViewPager mLoopViewPager;
    private LinearLayout mLoopIndicator;

    /**
     * Dot views in display order; dot i stands for every page whose position modulo
     * mIndicatorLength is i.
     */
    private List<View> mIndicators = new ArrayList<>();

    /**
     * Number of dots, which is the number of distinct images; onPageSelected divides by it, so it
     * must be above zero before any page is selected.
     */
    private int mIndicatorLength;

    /**
     * The only message code the timer handler acts on; removeMessages uses it to drop a pending
     * tick before a new one is scheduled.
     */
    private int MESSAGE_WHAT = 0;

    /**
     * Read by the handler: ticks that fire while this is false are ignored, so stopPlay halts
     * advancing even if a tick is still queued.
     */
    private boolean hasStartPlaying;

    /**
     * Dot size and left margin go straight into LayoutParams, so they are pixels, not dp.
     */
    private int mIndicatorWidth = 20;
    private int mIndicatorMargin = 15;
    /**
     * Delay in milliseconds between automatic page moves.
     */
    private long mPlayInterval = 5000;

    private static final long DEFAULT_PLAY_INTERVAL = 5000;
    private static final int DEFAULT_INDICATOR_WIDTH = 20;
    private static final int DEFAULT_INDICATOR_MARGIN = 15;
    private static final int DEFAULT_INDICATOR_CHECK = R.drawable.indicator_checked;
    private static final int DEFAULT_INDICATOR_UNCHECK = R.drawable.indicator_unchecked;


    private int mIndicatorChecked = R.drawable.indicator_checked;
    private int mIndicatorUnChecked = R.drawable.indicator_unchecked;

    /**
     * Dot last lit by setCurrentIndicator; resetIndicatorsBg uses it to keep the selection when
     * the drawables change.
     */
    private int mCurrentIndicatorPosition = 0;


    public LooperLayout(Context context)
    {
        super(context);

        init(context);
    }

    public LooperLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        this.mContext = context;
        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCreateView();
    }

    private void onCreateView()
    {
        // Inflated with no parent, so the XML root's layout params are not applied; addView below
        // supplies MATCH_PARENT in both directions.
        mContentView = mInflater.inflate(R.layout.view_loop_pager, null);
        mLoopViewPager = (LooperViewPager) mContentView
                .findViewById(R.id.mLooperViewPager);
        mLoopIndicator = (LinearLayout) mContentView
                .findViewById(R.id.mLooperIndicator);
        
        // Page changes from swipes and from the timer both arrive in onPageSelected.
        mLoopViewPager.setOnPageChangeListener(this);
        addView(mContentView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagerAdapter(Context context, List<String> urls, DisplayImageOptions opts, LooperViewPager.OnPagerClickListener listener)
    {
        mLoopViewPager.setPagerAdapter(context, urls, opts, listener);
        // Old dots are dropped first so a second call does not append to them.
        resetIndicatorViews();
        // A doubled list (size 4 or 6 with equal halves) gets half as many dots: [a,b,a,b] gives
        // 2. A list passed in as [a,b,a,b] counts as doubled too.
        if (!hasDoubled(urls))
            mIndicatorLength = urls.size();
        else
            mIndicatorLength = urls.size() / 2;
        initIndicators();
        mLoopViewPager.setCurrentItem(0);
        setCurrentIndicator(0);
    }

    public void resetIndicatorViews()
    {
        // The list and the container are cleared together so list indices keep matching the child
        // views.
        if (mIndicators != null && mIndicators.size() > 0)
        {
            mIndicators.clear();
            mLoopIndicator.removeAllViews();
        }
    }

    /**
     * Adds mIndicatorLength new unchecked dots to the container and the list in the same order.
     */
    private void initIndicators()
    {
        for (int i = 0; i < mIndicatorLength; i++)
        {

            View v = getIndicator();
            mLoopIndicator.addView(v);
            mIndicators.add(v);
        }
    }

    /**
     * Builds one square dot of mIndicatorWidth pixels, with mIndicatorMargin to its left, using
     * the current unchecked drawable.
     */
    private View getIndicator()
    {
        View v = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mIndicatorWidth, mIndicatorWidth);
        params.leftMargin = mIndicatorMargin;
        v.setLayoutParams(params);
        v.setBackgroundResource(mIndicatorUnChecked);
        return v;
    }

    /**
     * Unchecks every dot, then checks the one at index; index must be below the dot count, which
     * the modulo in onPageSelected ensures.
     */
    private void setCurrentIndicator(int index)
    {
        clearIndicators();
        if (mIndicators != null && mIndicators.size() > 0)
        {
            View v = mIndicators.get(index);
            v.setBackgroundResource(mIndicatorChecked);
            mCurrentIndicatorPosition = index;
        }
    }

    private void clearIndicators()
    {
        for (View v : mIndicators)
        {
            v.setBackgroundResource(mIndicatorUnChecked);
        }
    }

    /**
     * Reapplies the current size and margin to dots that already exist; dots made later get them
     * in getIndicator.
     */
    private void resetIndicators()
    {
        LinearLayout.LayoutParams params;
        for (View v : mIndicators)
        {
            params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.width = mIndicatorWidth;
            params.height = mIndicatorWidth;
            params.leftMargin = mIndicatorMargin;
            v.setLayoutParams(params);
        }
    }

    /**
     * Repaints every dot with the current drawables, checking only mCurrentIndicatorPosition.
     */
    private void resetIndicatorsBg()
    {
        final int len = mIndicators.size();
        for (int i = 0; i < len; i++)
        {
            if (i == mCurrentIndicatorPosition)
                mIndicators.get(i).setBackgroundResource(mIndicatorChecked);
            else
                mIndicators.get(i).setBackgroundResource(mIndicatorUnChecked);
        }
    }


    /**
     * @param gravity
     *            0:right 1:center
     */
    public void setIndicatorGravity(Activity activity, int gravity)
    {
        // Margins are given in dp and converted with the screen density: at density 2.0 the bottom
        // margin is 20 px and the right margin 40 px.
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        final float density = outMetrics.density;

        switch (gravity)
        {
        case 0:
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.alignWithParent = true;
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.bottomMargin = (int) (10 * density);
            params1.rightMargin = (int) (20 * density);
            mLoopIndicator.setLayoutParams(params1);
            break;

        case 1:
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.alignWithParent = true;
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.bottomMargin = (int) (10 * density);
            mLoopIndicator.setLayoutParams(params2);
            break;

        // Any other gravity value leaves the current placement unchanged.
        default:
            break;
        }
    }

    /**
     * Only lists of size 4 or 6 can count as doubled; each item in the first half is compared with
     * equals to the item len places later. For [a,b,c,a,b,c] all three pairs match, so it returns
     * true.
     */
    private boolean hasDoubled(List<String> data)
    {
        if (data != null && (data.size() == 4 || data.size() == 6))
        {
            final int len = data.size() / 2;
            for (int i = 0; i < len; i++)
            {
                if (!data.get(i).equals(data.get(i + len)))
                    return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int arg0)
    {
        // Maps the pager position onto a dot: with 2 dots, page 5 lights dot 1.
        final int currentIndex = arg0 % mIndicatorLength;
        setCurrentIndicator(currentIndex);

        // With a single dot no tick is scheduled, so one image never auto-advances.
        if (mIndicatorLength > 1)
        {
            // Start Play
            // Loop this to play the next one
            mTimerHandler.removeMessages(MESSAGE_WHAT);
            // Removing the pending tick first restarts the countdown on every page change, so a
            // manual swipe gets a full interval before the next automatic move.
            mTimerHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, mPlayInterval);
        }
    }

    /**
     * Bound to the thread that creates this view; handleMessage does not reschedule itself,
     * because moving the pager fires onPageSelected, which does.
     */
    private Handler mTimerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT && hasStartPlaying)
            {
                // Always one page forward from the current item; no wrap back to 0 is done here.
                final int index = mLoopViewPager.getCurrentItem() + 1;
                mLoopViewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * @param time
     *            Millis Seconds
     */
    public void setAutoPlayInterval(long time)
    {
        // Zero or negative values are ignored and the previous interval stays.
        if (time > 0)
            mPlayInterval = time;
    }

    public void setIndicatorStyle(int width, int margin)
    {
        // A non-positive width or margin keeps the previous value.
        if (width > 0)
            mIndicatorWidth = width;
        if (margin > 0)
            mIndicatorMargin = margin;
        resetIndicators();
    }

    public void setIndicatorResource(int checked, int unChecked)
    {
        mIndicatorChecked = checked;
        mIndicatorUnChecked = unChecked;
        // Existing dots are repainted at once, keeping the current selection.
        resetIndicatorsBg();
    }

    /**
     * Start Play the Pictures
     */
    public void startPlay()
    {
        // Schedules only the first tick; later ticks come from onPageSelected after each move.
        mTimerHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, mPlayInterval);
        hasStartPlaying = true;
    }

    /**
     * Stop Play the Pictures
     */
    public void stopPlay()
    {
        // Clears the queued tick and the flag together; onPageSelected may still queue ticks, but
        // the handler ignores them while the flag is false.
        mTimerHandler.removeMessages(MESSAGE_WHAT);
        hasStartPlaying = false;
    }
}
