package com.melbera.camera.store.activity;

import android.app.Activity;

import com.melbera.camera.store.module.StoreOnlineBean;

/** Detail of a background pack. */
public class BackgroundDetailActivity extends PlainStoreActivity {

    public static void start(Activity activity, StoreOnlineBean bean, int entrance) {
        launch(activity, intent(activity, BackgroundDetailActivity.class, bean, entrance, null, -1));
    }

    public static void startFromBanner(Activity activity, StoreOnlineBean bean, int entrance, String bannerFrom, int bannerPosition) {
        launch(activity, intent(activity, BackgroundDetailActivity.class, bean, entrance, bannerFrom, bannerPosition));
    }
}
