package com.melbera.camera.util;

import android.util.DisplayMetrics;

import com.ox.component.AppContextHolder;

/**
 * Screen size and dp conversion for the app's screen.
 */
public final class DensityUtils {
    private static final DisplayMetrics METRICS = AppContextHolder.getAppContext().getResources().getDisplayMetrics();
    /** Screen width in px. */
    public static final int screenWidth = METRICS.widthPixels;

    private DensityUtils() {
    }

    /** dp to px, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * METRICS.density);
    }
}
