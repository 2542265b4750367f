// Stand-in for the maker's utility library (com.ox.component): a small background executor and the main-thread Handler.
package com.ox.component.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(3);
    private static Handler mainHandler;

    private ThreadPool() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void post(Runnable task) {
        main().post(task);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMillis) {
        main().postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        main().removeCallbacks(task);
    }
}
