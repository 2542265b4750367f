package com.melbera.camera.store.activity;

import android.app.Activity;

/** All gifs of one search query. */
public class GifMoreActivity extends PlainStoreActivity {

    public static void start(Activity activity, String query, String itemId, int entrance, int position) {
        startFromBanner(activity, query, itemId, entrance, position, null, -1);
    }

    public static void startFromBanner(Activity activity, String query, String itemId, int entrance, int position, String bannerFrom, int bannerPosition) {
        launch(activity, intent(activity, GifMoreActivity.class, null, entrance, bannerFrom, bannerPosition)
                .putExtra("EXTRA_NAME", query).putExtra("EXTRA_ITEM_ID", itemId).putExtra("EXTRA_POSITION", position));
    }
}
