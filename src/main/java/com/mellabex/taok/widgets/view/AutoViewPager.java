/*
 * ViewPager subclass whose two constructors pass straight to ViewPager, so it pages exactly like a
 * plain ViewPager.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoViewPager extends ViewPager {
    private CountDownTimer mCountDownTimer;

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoViewPager(Context context) {
        super(context);
    }

    private void initTimer() {
    }
}
