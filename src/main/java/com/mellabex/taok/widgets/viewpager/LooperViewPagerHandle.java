/*
 * Turns a list of image URLs into page views for the looping carousel. getHandledViews first
 * doubles a list of two or three URLs in place. getViews then builds one Fresco image view per
 * non-blank URL, and each view's click reports the URL's position within the undoubled list.
 */
package com.mellabex.taok.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mellabex.taok.R;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class LooperViewPagerHandle {


    /**
     * Returns null for a blank URL so the caller can skip it; a page view fills the pager, is
     * stretched with FIT_XY and shows a placeholder drawable while loading.
     */
    private static ImageView getView(Context context,final String url, final int position,final DisplayImageOptions opts,final LooperViewPager.OnPagerClickListener listener)
    {
        FrescoImageView view = null;
        if (TextUtils.isEmpty(url.trim()))
            return view;
        view = new FrescoImageView(context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
        view.setAdjustViewBounds(true);
        FrescoDisplayUtils.setFrescoParam(view, R.drawable.money_default_img, ScalingUtils.ScaleType.FIT_XY);
        FrescoDisplayUtils.displayImage(url, view);
        if (listener != null)
        {
            // Final copy so the anonymous listener can pass the view back along with its position
            // and URL.
            final FrescoImageView clickedView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    listener.onPagerClick(clickedView, position, url);
                }
            });
        }
        return view;
    }

    private static List<View> getViews(Context context,final List<String> urls, DisplayImageOptions opts,final LooperViewPager.OnPagerClickListener listener)
    {
        List<View> mViews;
        // A null list yields null, not an empty list.
        if (urls == null)
            return null;
        final boolean hasDoubled = hasDoubled(urls);
        // len is the undoubled count and serves as the modulus for the positions below.
        final int len = hasDoubled ? urls.size() / 2 : urls.size();
        mViews = new ArrayList<View>();
        ImageView view;
        int index = 0;
        for (String url : urls)
        {
            // Positions repeat across a doubled list, so the click listener gets the original
            // index. For example, [a,b,a,b] gives 0,1,0,1. Skipped blank URLs still advance the
            // count.
            view = getView(context,url, index++ % len, opts, listener);
            if (view != null)
                mViews.add(view);
        }
        return mViews;
    }
    
    private static List<String> handleUrl(List<String> urls)
    {
        // Only sizes 2 and 3 are doubled, and the caller's own list is changed: [a,b,c] becomes
        // [a,b,c,a,b,c]. Empty, single and longer lists pass through unchanged.
        if (urls != null && urls.size() != 0 && urls.size() != 1 && urls.size() <= 3)
        {
            final List<String> mTempUrls = urls;
            urls.addAll(mTempUrls);
        }
        return urls;
    }

    public static List<View> getHandledViews(Context context,List<String> urls, DisplayImageOptions opts,final LooperViewPager.OnPagerClickListener listener)
    {
        final List<String> mHandledUrls = handleUrl(urls);
        return getViews(context,mHandledUrls, opts, listener);
    }
    
    /**
     * Same test as in LooperLayout: true only for size 4 or 6 with matching halves, which is what
     * handleUrl produces from sizes 2 and 3.
     */
    private static boolean hasDoubled(List<String> data)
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
}
