package com.melbera.camera.util;

import android.view.ViewConfiguration;

import com.ox.component.AppContextHolder;

public class TouchConfig {
    /** Distance in pixels a touch moves before it counts as a drag. */
    public static final int TOUCH_SLOP = ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop();
}
