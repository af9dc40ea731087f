/*
 * A ViewPager whose swiping can be switched off: while isSetNoScroll is true, both touch hooks
 * return false, so the pager neither intercepts nor handles touches. Switching pages in code still
 * works, since the setCurrentItem overrides only call the superclass.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainCustomViewPager extends ViewPager {

    private boolean isSetNoScroll = false;

    public MainCustomViewPager(Context context) {
        super(context);
    }

    public MainCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSetNoScroll() {
        return isSetNoScroll;
    }

    public void setSetNoScroll(boolean isSetNoScroll) {
        this.isSetNoScroll = isSetNoScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on every event, so changing it mid-gesture takes effect from the next
        // event.
        if (isSetNoScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSetNoScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
