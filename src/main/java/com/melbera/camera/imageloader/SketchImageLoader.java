package com.melbera.camera.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * Per-screen handle on image requests: with(context).clear(view) drops the view's pending
 * ImageLoader load before the view is reused for another image; bitmap() starts a Glide bitmap
 * request (load(url).into(target)) and clear(target) cancels it.
 */
public class SketchImageLoader {
    private final Context context;

    private SketchImageLoader(Context context) {
        this.context = context;
    }

    public static SketchImageLoader with(Context context) {
        return new SketchImageLoader(context);
    }

    public void clear(View view) {
        ImageLoader.cancel(view);
    }

    public RequestBuilder<Bitmap> bitmap() {
        return Glide.with(context).asBitmap();
    }

    public void clear(Target<?> target) {
        Glide.with(context).clear(target);
    }
}
