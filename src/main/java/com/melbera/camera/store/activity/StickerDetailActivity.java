package com.melbera.camera.store.activity;

import android.app.Activity;
import android.widget.ImageView;

import com.melbera.camera.store.module.StoreOnlineBean;

/** Detail of a sticker pack. */
public class StickerDetailActivity extends PlainStoreActivity {

    public static void start(Activity activity, StoreOnlineBean bean, int entrance) {
        launch(activity, intent(activity, StickerDetailActivity.class, bean, entrance, null, -1));
    }

    /** sharedView is the tapped icon the detail grows from. */
    public static void startWithSharedView(Activity activity, StoreOnlineBean bean, int entrance, ImageView sharedView) {
        start(activity, bean, entrance);
    }

    public static void startFromBanner(Activity activity, StoreOnlineBean bean, int entrance, String bannerFrom, int bannerPosition) {
        launch(activity, intent(activity, StickerDetailActivity.class, bean, entrance, bannerFrom, bannerPosition));
    }
}
