package com.melbera.camera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be kept from being dragged, so swipes reach the views around it
 * (such as the drawer) instead.
 */
public class SwipeViewPager extends ViewPager {
    private boolean edgesDragEnabled = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the user may drag the pages by swiping. */
    public void setEdgesDragEnable(boolean enabled) {
        edgesDragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return edgesDragEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return edgesDragEnabled && super.onTouchEvent(ev);
    }
}
