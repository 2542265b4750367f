package com.melbera.camera.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the app: an AppCompatActivity with delayed main-thread tasks that are dropped
 * when the activity is destroyed.
 */
public class XActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs task on the main thread after delayMillis, unless removeDelayed or onDestroy comes first. */
    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void removeDelayed(Runnable task) {
        handler.removeCallbacks(task);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
