/*
 * Detail screen for sticker packs (store type 3), built on the StoreDetailActivity layout. When
 * the bean lists any sticker URLs, onCreate swaps the single preview for a grid of the pack's
 * stickers. All three launchers go through PlainStoreActivity's intent and launch helpers.
 * startWithSharedView opens the same intent as start.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.melbera.camera.R;
import com.melbera.camera.store.adapter.StickerImageAdapter;
import com.melbera.camera.store.module.PackageReceiver;
import com.melbera.camera.store.module.StoreOnlineBean;

/** Detail of a sticker pack. */
public class StickerDetailActivity extends StoreDetailActivity {

    @Override
    protected int getStoreType() {
        // Store type 3 drives the reward checks and getAllowedBeanTypes in the base class.
        return 3;
    }

    /** The pack's stickers in a grid, read from the installed pack when there is one. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bean can be null here: when the extra is missing, the base onCreate calls finish and
        // returns, but this override still continues.
        if (bean != null && !bean.getStickerUrls().isEmpty()) {
            GridView grid = (GridView) findViewById(R.id.store_detail_grid);
            // Each sticker cell is a quarter of the screen width, so a 1080 px wide display gives
            // 270 x 270 px cells.
            int size = getResources().getDisplayMetrics().widthPixels / 4;
            // Whether the package is installed is checked once, when the grid is built.
            grid.setAdapter(new StickerImageAdapter(this, bean, size, size, PackageReceiver.isInstalled(bean.getPkgName())));
            grid.setVisibility(View.VISIBLE);
            // The grid takes the preview's place, so the preview is hidden once the grid shows.
            findViewById(R.id.store_detail_preview).setVisibility(View.GONE);
        }
    }


    public static void start(Activity activity, StoreOnlineBean bean, int entrance) {
        // Null and -1 fill the banner extras for a plain launch.
        PlainStoreActivity.launch(activity, PlainStoreActivity.intent(activity, StickerDetailActivity.class, bean, entrance, null, -1));
    }

    /** sharedView is the tapped icon the detail grows from. */
    public static void startWithSharedView(Activity activity, StoreOnlineBean bean, int entrance, ImageView sharedView) {
        start(activity, bean, entrance);
    }

    public static void startFromBanner(Activity activity, StoreOnlineBean bean, int entrance, String bannerFrom, int bannerPosition) {
        PlainStoreActivity.launch(activity, PlainStoreActivity.intent(activity, StickerDetailActivity.class, bean, entrance, bannerFrom, bannerPosition));
    }
}
