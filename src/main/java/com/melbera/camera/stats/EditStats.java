package com.melbera.camera.stats;

import android.os.SystemClock;

import com.melbera.camera.ad.AdManager;
import com.superpro.commercialize.task.DelayedTask;

/**
 * Statistics of one editing session: entry, the actions taken (2 result, 4 back, 8 exit, or-ed
 * together) and its length; the result screen may be preceded by an interstitial.
 */
public class EditStats {
    private long startTime;
    private int actions;

    public void init() {
        startTime = SystemClock.elapsedRealtime();
        actions = 0;
        AdManager.getInstance().prepareInterstitial();
    }

    public static void logEntry(String action, String key, String value) {
        StatsReporter.logEvent("edit", action, key + "=" + value);
    }

    public void logAction(int action) {
        actions |= action;
    }

    /** Shows an interstitial if one is ready, then runs afterAd. */
    public void showAd(DelayedTask afterAd, String from) {
        StatsReporter.logEvent("edit", "result", from);
        AdManager.getInstance().showInterstitial(true, afterAd);
    }

    /** Records the session's actions and length; from names where it ended, or null. */
    public void onFinish(String from) {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        StatsReporter.logEventWithValue("edit", "finish", from == null ? "" : from,
                actions + ":" + seconds);
    }

    public void release() {
        AdManager.getInstance().release();
    }
}
