/*
 * Store detail screen for background packs, reporting store type 4 to StoreDetailActivity; both
 * starters build the intent through PlainStoreActivity, the plain one with no banner source and -1
 * as the banner position.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;

import com.melbera.camera.store.module.StoreOnlineBean;

/** Detail of a background pack. */
public class BackgroundDetailActivity extends StoreDetailActivity {

    @Override
    protected int getStoreType() {
        return 4;
    }


    public static void start(Activity activity, StoreOnlineBean bean, int entrance) {
        PlainStoreActivity.launch(activity, PlainStoreActivity.intent(activity, BackgroundDetailActivity.class, bean, entrance, null, -1));
    }

    public static void startFromBanner(Activity activity, StoreOnlineBean bean, int entrance, String bannerFrom, int bannerPosition) {
        PlainStoreActivity.launch(activity, PlainStoreActivity.intent(activity, BackgroundDetailActivity.class, bean, entrance, bannerFrom, bannerPosition));
    }
}
