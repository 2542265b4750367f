package com.melbera.camera.store;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ox.component.log.Logger;

import java.io.InputStream;

/**
 * Shows an image packed in a plugin package: with(pluginResources).load(path).into(view) reads
 * the asset at path (the image URL's part below the pack's root URL) from the plugin's
 * resources. A missing asset leaves the view as it was.
 */
public class StorePluginLoader {
    private final Resources resources;
    private String path;

    private StorePluginLoader(Resources resources) {
        this.resources = resources;
    }

    public static StorePluginLoader with(Resources resources) {
        return new StorePluginLoader(resources);
    }

    public StorePluginLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(ImageView view) {
        try {
            InputStream in = resources.getAssets().open(path);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.e("StorePluginLoader", "no image " + path + ": " + e);
        }
    }
}
