package com.melbera.camera.manager;

import android.util.Log;

/**
 * Ad refresh settings. refresh() runs at every launch to fetch them from the ad SDK; the SDK
 * stand-in serves none, so the defaults stay in force.
 */
public final class AdRefreshConfig {
    /** How long a banner ad page stays before the carousel moves on, in ms. */
    private static final long DEFAULT_BANNER_AD_INTERVAL = 5000L;
    private static final AdRefreshConfig INSTANCE = new AdRefreshConfig();

    private AdRefreshConfig() {
    }

    public static AdRefreshConfig getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Log.d("AdRefreshConfig", "no ad config served, banner interval " + DEFAULT_BANNER_AD_INTERVAL);
    }

    public static long getBannerAdInterval() {
        return DEFAULT_BANNER_AD_INTERVAL;
    }
}
