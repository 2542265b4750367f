/*
 * Row of DotView children that follows a ViewPager once it is registered as that pager's
 * page-change listener: while scrolling, the dot at the current position and the next one trade
 * colour by the scroll offset. Every child touched here must be a DotView, or the casts throw.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DotIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Offset 0.3 from page 2 gives dot 2 ratio 0.7 and dot 3 ratio 0.3; when there is no child
        // after the current one, nothing changes.
        View leftView = getChildAt(position);
        View rightView = getChildAt(position + 1);
        if(leftView == null || rightView == null) {
            return;
        }
        DotView leftDot = (DotView) leftView;
        DotView rightDot = (DotView) rightView;
        leftDot.setRatio(1 - positionOffset);
        rightDot.setRatio(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
