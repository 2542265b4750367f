package com.melbera.camera.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.melbera.camera.store.module.StoreModuleManager;
import com.ox.component.AppContextHolder;
import com.ox.component.utils.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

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

    /** A request for the resource at uri (a store URL or a local file). */
    public Request load(String uri) {
        return new Request(uri);
    }

    public static class Request {
        private final String uri;

        Request(String uri) {
            this.uri = uri;
        }

        /** Downloads the resource into the cache folder; get() waits for the file. */
        public Future<File> asFile() {
            FutureTask<File> task = new FutureTask<>(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    File file = new File(AppContextHolder.getAppContext().getCacheDir(),
                            "download_" + Integer.toHexString(uri.hashCode()));
                    try (InputStream in = StoreModuleManager.connect(uri).getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return file;
                }
            });
            ThreadPool.runInBackground(task);
            return task;
        }
    }
}
