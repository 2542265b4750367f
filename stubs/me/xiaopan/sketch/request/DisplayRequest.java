// Stand-in for the Sketch image library (me.xiaopan.sketch): loads one URI off the main thread and shows it in a SketchImageView.
package me.xiaopan.sketch.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.drawable.ImageAttrs;
import me.xiaopan.sketch.drawable.SketchGifDrawable;

public class DisplayRequest {
    private static final String TAG = "Sketch";
    /**
     * Requests share two worker threads, and nothing is cached, so each display reads and decodes
     * its source again, unlike Sketch, which keeps memory and disk caches.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final SketchImageView view;
    private final String uri;
    private final boolean decodeGif;
    private final Context context;
    private volatile boolean finished;

    public DisplayRequest(SketchImageView view, String uri, boolean decodeGif) {
        this.view = view;
        this.uri = uri;
        this.decodeGif = decodeGif;
        this.context = view.getContext().getApplicationContext();
    }

    /** True once the image is shown, has failed, or the request was cancelled. */
    public boolean isFinished() {
        return finished;
    }

    /** Stops the request: its result is dropped and the view's listener hears onCanceled. */
    public void cancel(CancelCause cause) {
        if (finished) {
            return;
        }
        // Cancelling only sets finished, so the worker still reads and decodes and deliver then
        // drops the result, whereas Sketch checks for cancellation between its loading steps.
        finished = true;
        DisplayListener listener = view.getDisplayListener();
        if (listener != null) {
            listener.onCanceled(cause);
        }
    }

    public void start() {
        if (uri == null || uri.length() == 0) {
            deliver(null, null, null, ErrorCause.URI_INVALID);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        boolean network = "http".equals(scheme) || "https".equals(scheme);
        byte[] data;
        try {
            InputStream in;
            if (network) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(scheme == null ? uri : parsed.getPath());
            } else {
                in = context.getContentResolver().openInputStream(parsed);
                if (in == null) {
                    throw new FileNotFoundException(uri);
                }
            }
            data = readAll(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri, e);
            deliver(null, null, null, ErrorCause.READ_FAIL);
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // attrs stays empty in this stub, unlike Sketch's ImageAttrs, which carries the source's
        // MIME type, width and height.
        ImageAttrs attrs = new ImageAttrs();
        // Only NETWORK or LOCAL can be reported because nothing is cached, while Sketch also
        // reports images taken from its caches.
        ImageFrom from = network ? ImageFrom.NETWORK : ImageFrom.LOCAL;
        Drawable drawable = null;
        if (decodeGif && "image/gif".equals(options.outMimeType)) {
            drawable = SketchGifDrawable.decode(data);
        }
        if (drawable == null) {
            // Shrinks by powers of two until the image fits the screen.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int max = Math.max(metrics.widthPixels, metrics.heightPixels);
            options.inSampleSize = 1;
            while (max > 0 && (options.outWidth / options.inSampleSize > max || options.outHeight / options.inSampleSize > max)) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                deliver(null, null, null, ErrorCause.DECODE_FAIL);
                return;
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        deliver(drawable, from, attrs, null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** On the main thread: shows the drawable or reports the error, unless cancelled meanwhile. */
    private void deliver(final Drawable drawable, final ImageFrom from, final ImageAttrs attrs, final ErrorCause error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }
                DisplayListener listener = view.getDisplayListener();
                if (listener == null) {
                    return;
                }
                if (drawable != null) {
                    listener.onCompleted(drawable, from, attrs);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
