package com.melbera.camera.session;

import android.os.SystemClock;

import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * Measures usage sessions: the time from the start (or the last flush) to a flush is recorded as
 * one session length.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private long sessionStart = SystemClock.elapsedRealtime();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** A module of the store's data by its id; null before the data loaded or when absent. */
    public StoreOnlineBean getModuleById(String id) {
        return StoreModuleManager.getInstance().findById(id);
    }

    /** Records the running session's length in seconds and starts a new one. */
    public synchronized void flush() {
        long now = SystemClock.elapsedRealtime();
        EventTracker.trackEvent("session", "length", "seconds", String.valueOf((now - sessionStart) / 1000));
        sessionStart = now;
    }
}
