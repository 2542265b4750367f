/*
 * Caches bitmaps by string key in two levels: a memory LRU sized in bytes, and one compressed file
 * per key in a cache folder, named by the key's MD5 hex. addBitmapToCache writes to either level
 * or both, and trims the folder after each file it writes. Reads from the two levels are separate
 * calls; a bitmap found on disk is not put back into memory. CacheParams must be set up before the
 * constructor runs, because memCacheSize is read only there.
 */
package com.melbera.camera.gallery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmap cache in two levels: an LRU in memory sized in bytes, and files in a cache folder kept
 * under diskCacheSize by dropping the oldest.
 */
public class ImageCache {
    private final CacheParams params;
    private final LruCache<String, Bitmap> memCache;

    public ImageCache(CacheParams params) {
        this.params = params;
        // The size is clamped to at least 1 because LruCache rejects a size of zero or less. With
        // a limit of 1 byte every put is evicted at once.
        memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are measured in bytes, so memCacheSize is a byte count and not an entry
                // count.
                return value.getByteCount();
            }
        };
    }

    void initDiskCache() {
        params.diskCacheDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        File file = new File(params.diskCacheDir, hashKey(key));
        // This returns null when the file is missing, and decodeFile also gives null when the file
        // cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void addBitmapToCache(String key, Bitmap bitmap, boolean memory, boolean disk) {
        if (memory)
            memCache.put(key, bitmap);
        if (disk) {
            initDiskCache();
            File file = new File(params.diskCacheDir, hashKey(key));
            // The stream is always closed. On a write error the partial file is deleted and
            // trimming is skipped.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(params.compressFormat, params.compressQuality, out);
            } catch (IOException e) {
                file.delete();
                return;
            }
            trimDiskCache();
        }
    }

    private void trimDiskCache() {
        File[] files = params.diskCacheDir.listFiles();
        if (files == null)
            return;
        long total = 0;
        for (File f : files)
            total += f.length();
        // Files are sorted oldest first, so the file just written goes last. For example, three 4
        // MB files (12 MB) against a 10 MB limit lose only the oldest one, leaving 8 MB. A single
        // file larger than the limit is deleted as well.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > params.diskCacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String hashKey(String key) {
        try {
            // %032x pads the digest with leading zeros to exactly 32 hex characters. getBytes uses
            // the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the file name is the decimal hashCode, so two keys can share one file.
            return String.valueOf(key.hashCode());
        }
    }

    /** The app's cache folder for a cache name (external when there is one). */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // getExternalCacheDir returns null when external storage is not available, and the
        // internal cache folder is used instead.
        File base = context.getExternalCacheDir();
        if (base == null)
            base = context.getCacheDir();
        return new File(base, uniqueName);
    }

    public static class CacheParams {
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        /**
         * The default limits are 10 MiB on disk and 5 MiB in memory.
         */
        public long diskCacheSize = 10 * 1024 * 1024;
        public int memCacheSize = 5 * 1024 * 1024;
        final File diskCacheDir;

        public CacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /** Memory cache as a share of the app's memory class. */
        public void setMemCacheSizePercent(Context context, float percent) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // For example, percent 0.1 with a memory class of 128 gives about 13.4 million bytes.
            memCacheSize = Math.round(percent * am.getMemoryClass() * 1024 * 1024);
        }
    }
}
