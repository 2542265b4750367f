/*
 * Opens the store detail screen for filter items, since getStoreType returns 1. Both launchers
 * build the shared detail intent through PlainStoreActivity and add the entrance type as
 * EXTRA_ENTRANCE. start is startFromBanner with a null banner source and banner position -1.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;

import com.melbera.camera.store.module.StoreOnlineBean;

/** Detail of a filter category; entranceType tells which store the bean comes from. */
public class CategoryDetailActivity extends StoreDetailActivity {

    @Override
    protected int getStoreType() {
        // Store type 1 is the filter type, which StoreDetailActivity uses for reward checks and
        // gallery routing.
        return 1;
    }


    public static void start(Activity activity, StoreOnlineBean bean, int entrance, int entranceType) {
        startFromBanner(activity, bean, entrance, entranceType, null, -1);
    }

    public static void startFromBanner(Activity activity, StoreOnlineBean bean, int entrance, int entranceType, String bannerFrom, int bannerPosition) {
        // The bean goes in EXTRA_STORE_ONLINE_BEAN through intent(). The entrance type rides in
        // its own extra, beside the entrance number that intent() already stores.
        PlainStoreActivity.launch(activity, PlainStoreActivity.intent(activity, CategoryDetailActivity.class, bean, entrance, bannerFrom, bannerPosition)
                .putExtra("EXTRA_ENTRANCE", entranceType));
    }
}
