package com.melbera.camera.imageloader;

import android.content.Context;
import android.view.View;

/**
 * Per-screen handle on ImageLoader requests: with(context).clear(view) drops the view's pending
 * load before the view is reused for another image.
 */
public class SketchImageLoader {
    private static final SketchImageLoader instance = new SketchImageLoader();

    public static SketchImageLoader with(Context context) {
        return instance;
    }

    public void clear(View view) {
        ImageLoader.cancel(view);
    }
}
