/*
 * A ViewPager whose swiping can be switched off: when canScroll is false it neither intercepts nor
 * consumes touches, so child views still receive them and the page does not follow the finger.
 */
package com.pelvabex.cloud.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 可以控制的ViewPager
 */
public class ScrollViewPager extends ViewPager
{
    public boolean canScroll = true;

    public ScrollViewPager(@NonNull Context context)
    {
        super(context);
    }

    public ScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return canScroll && super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll)
    {
        // Takes effect on the next touch event; page changes made in code are not affected.
        this.canScroll = canScroll;
    }
}
