package com.melbera.camera.store.view;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

/**
 * Ad page of the store banner. No ad SDK is linked, so it shows nothing but its background.
 */
public class StoreBannerAdView extends FrameLayout {

    public StoreBannerAdView(Context context) {
        super(context);
    }

    /** The ad named by the intent is not rendered: there is no ad SDK to draw it. */
    public void loadAd(Intent adIntent, int requestCode) {
    }
}
