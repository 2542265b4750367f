package com.melbera.camera.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.thread.ThreadPool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small image loader. An image (http(s) url, file path, or content/file/android.resource uri) is
 * fetched and decoded on a background thread, kept in a memory cache and set on its view on the
 * main thread. A view shows only the image it asked for last.
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * The uri each view waits for. Touched on the main thread only.
     */
    private static final Map<View, String> pending = new WeakHashMap<>();

    /**
     * Fetches the image into the memory cache in the background, so a later display is instant.
     */
    public static void load(Context context, final String uri) {
        if (TextUtils.isEmpty(uri) || cache.get(uri) != null) {
            return;
        }
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetch(uri);
            }
        });
    }

    /**
     * Shows the placeholder (0 for none) and then the image at uri.
     */
    public static void display(final String uri, int placeholderRes, final ImageView view) {
        Bitmap cached = TextUtils.isEmpty(uri) ? null : cache.get(uri);
        if (cached != null) {
            pending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(uri)) {
            pending.remove(view);
            return;
        }
        pending.put(view, uri);
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(uri);
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending.get(view))) {
                            pending.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the view's outstanding request, so a late answer is not shown on it.
     */
    static void cancel(View view) {
        pending.remove(view);
    }

    /**
     * "android.resource://<package>/<resId>": the last path segment is the resource id.
     */
    public static String getResourceUri(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }

    private static Bitmap fetch(String uri) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else if (uri.startsWith("/")) {
                in = new FileInputStream(uri);
            } else {
                in = AppContextHolder.getAppContext().getContentResolver().openInputStream(Uri.parse(uri));
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                cache.put(uri, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
