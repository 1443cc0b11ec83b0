/*
 * A ViewPager for previewing images. setAdapter builds zoomable photo views from URLs through
 * PreViewPagerHandle and wraps them in a MyPagerAdapter. Both touch handlers catch
 * IllegalArgumentException from the base ViewPager instead of letting it propagate.
 */
package com.mellabex.taok.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellabex.taok.adapters.MyPagerAdapter;
import com.mellabex.taok.widgets.photodrawee.OnViewTapListener;

import java.util.List;

public class PreScalViewPager extends ViewPager {

	public PreScalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreScalViewPager(Context context) {
		super(context);
	}
	
	public void setAdapter(Context context,List<String> urls,OnViewTapListener listener)
	{
		// A null or empty list leaves the current adapter in place.
		if(urls!=null&&urls.size()>0)
		{
			List<View> mViews=PreViewPagerHandle.getViews(context, urls,listener);
			MyPagerAdapter mAdaper=new MyPagerAdapter(context, mViews);
			setAdapter(mAdaper);
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }
        // After a caught IllegalArgumentException the event is reported as not handled.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }
        // Same handling for interception: after a caught exception the event is not intercepted.
        return false;
    }

}
