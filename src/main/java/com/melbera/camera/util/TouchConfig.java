package com.melbera.camera.util;

import android.view.ViewConfiguration;

import com.ox.component.AppContextHolder;

public class TouchConfig {
    /** Extra reach around a handle that still hits it, in pixels. */
    public static final float touchPadding = 8 * AppContextHolder.getAppContext().getResources().getDisplayMetrics().density;
    /** Distance in pixels a touch moves before it counts as a drag. */
    public static final int TOUCH_SLOP = ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop();
}
