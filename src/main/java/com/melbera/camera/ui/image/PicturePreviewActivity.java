/*
 * Shows one picture in a full-screen image view. start puts the picture's URI in the intent data
 * and the caller's tag under the "from" extra; onCreate reads the URI back and hands it to
 * ImageLoader, which draws it into a view that fits it inside while keeping its proportions.
 */
package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.melbera.camera.app.XActivity;
import com.melbera.camera.imageloader.ImageLoader;

/**
 * Shows a saved picture full screen.
 */
public class PicturePreviewActivity extends XActivity {
    private static final String EXTRA_FROM = "from";

    /** extra: nothing else is shown for it yet (callers pass null); from names the caller. */
    public static void start(Activity activity, Uri uri, Object extra, String from) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        Uri uri = getIntent().getData();
        // With no URI in the intent, the screen stays an empty view.
        if (uri != null) {
            ImageLoader.display(uri.toString(), 0, imageView);
        }
    }
}
