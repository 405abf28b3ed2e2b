/*
 * Lets swipe paging be switched off: while setNoScroll(true) holds, both touch hooks return false
 * without asking the pager, so it neither takes drags from its pages nor handles them itself, and
 * pages change only through setCurrentItem.
 */
package com.obtanix.trade.wiget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的ViewPager，关闭后只能用setCurrentItem切页
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the touches to the page's own views.
        return !noScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also refuses the rest of any gesture that reaches the pager directly.
        return !noScroll && super.onTouchEvent(event);
    }
}
