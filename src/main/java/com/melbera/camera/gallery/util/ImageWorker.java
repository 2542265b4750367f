package com.melbera.camera.gallery.util;

import android.content.Context;

/**
 * Base of the image loaders: holds the bitmap cache they read and fill.
 */
public class ImageWorker {
    private ImageCache imageCache;

    public ImageWorker(Context context) {
    }

    /**
     * Builds the cache from params unless one was set before; initDiskNow creates the disk folder
     * at once, otherwise the first write does.
     */
    public void initImageCache(ImageCache.CacheParams params, boolean initDiskNow) {
        if (imageCache == null)
            imageCache = new ImageCache(params);
        if (initDiskNow)
            imageCache.initDiskCache();
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }
}
