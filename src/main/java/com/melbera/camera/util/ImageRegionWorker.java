/*
 * Keeps preview bitmaps in an ImageCache named "preview". Loading checks memory before disk, and
 * saving writes to memory, disk or both. The constructor sets up that cache and hands it to
 * ImageWorker, and also builds a bounded map of BitmapRegionDecoder objects guarded by one lock.
 */
package com.melbera.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.melbera.camera.gallery.util.ImageCache;
import com.melbera.camera.gallery.util.ImageWorker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageRegionWorker extends ImageWorker {

    /**
     * True only while the first worker in the process is being built; the constructor clears it at
     * its end.
     */
    private static boolean firstInstance = true;
    private ImageCache imageCache;
    private LinkedHashMap<String, BitmapRegionDecoder> memoryCache;
    private ImageCache.CacheParams previewParams;
    private File diskCacheDir;
    private Object lock = new Object();

    public ImageRegionWorker(Context context) {
        super(context);
        initCache(context);

        previewParams = new ImageCache.CacheParams(
                AppContextHolder.getAppContext(), "preview");
        previewParams.compressFormat = Bitmap.CompressFormat.JPEG;
        previewParams.compressQuality = 100;
        previewParams.diskCacheSize = 50 * 1024 * 1024;
        previewParams.memCacheSize = 30 * 1024 * 1024;
        // Called after the fixed 30 MB assignment, so any size it sets replaces that value.
        previewParams.setMemCacheSizePercent(AppContextHolder.getAppContext(), .25F);
        if (imageCache == null) {
            initImageCache(previewParams, firstInstance);
            imageCache = getImageCache();
        } else {
            setImageCache(imageCache);
            initImageCache(previewParams, firstInstance);
        }

        firstInstance = false;
    }

    private void initCache(Context context) {
        diskCacheDir = ImageCache.getDiskCacheDir(context, "preview");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        // Access order (third argument true), together with eviction once the map holds more than
        // 12 entries, makes this a least-recently-used map of at most 12 decoders.
        memoryCache = new LinkedHashMap<String, BitmapRegionDecoder>(12, 1, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, BitmapRegionDecoder> eldest) {
                synchronized (lock) {
                    return this.size() > 12 ? true : super.removeEldestEntry(eldest);
                }
            }

            @Override
            public BitmapRegionDecoder get(Object key) {
                // Locked because a get on an access-ordered map moves the entry, which changes the
                // map.
                synchronized (lock) {
                    return super.get(key);
                }
            }

            @Override
            public BitmapRegionDecoder put(String key, BitmapRegionDecoder value) {
                synchronized (lock) {
                    return super.put(key, value);
                }
            }

            @Override
            public void clear() {
                synchronized (lock) {
                    super.clear();
                }
            }

            @Override
            public BitmapRegionDecoder remove(Object key) {
                synchronized (lock) {
                    // Removal recycles the decoder, so the caller must not decode with the
                    // returned object.
                    BitmapRegionDecoder decoder = super.remove(key);
                    if (decoder != null) {
                        decoder.recycle();
                    }
                    return decoder;
                }
            }
        };
    }

    /**
     * Returns null for an empty key or when both layers miss. A recycled bitmap found in memory
     * counts as a miss.
     */
    public Bitmap loadBitmap(String key) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key)) {
            bitmap = imageCache.getBitmapFromMemCache(key);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = imageCache.getBitmapFromDiskCache(key);
            }
        }
        return bitmap;
    }

    /**
     * Null or recycled bitmaps and empty paths are ignored. The two flags choose memory, disk or
     * both.
     */
    public void saveBitmap(String path, Bitmap bmp, boolean memory, boolean disk) {
        if (null != bmp && !bmp.isRecycled() && !TextUtils.isEmpty(path)) {
            imageCache.addBitmapToCache(path, bmp, memory, disk);
        }
    }
}
