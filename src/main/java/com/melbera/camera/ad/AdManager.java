package com.melbera.camera.ad;

import com.superpro.commercialize.task.DelayedTask;

/**
 * Interstitial ads shown between store actions. The ad SDK stand-in loads no ad, so there is never
 * an interstitial to show and the task handed over runs at once.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Asks for an interstitial ahead of use; no ad is loaded. */
    public void prepareInterstitial() {
        AdLogger.logSkip("interstitial", "no_fill");
    }

    /**
     * Shows an interstitial if desireShow and one is loaded, then runs onClosedTask. No ad is ever
     * loaded, so the task runs now.
     */
    public void showInterstitial(boolean desireShow, DelayedTask onClosedTask) {
        if (desireShow) {
            AdLogger.logSkip("interstitial", "no_fill");
        }
        if (onClosedTask != null) {
            onClosedTask.execute();
        }
    }

    public void reportFailure(String reason) {
        AdLogger.logError("interstitial", reason);
    }

    public void release() {
    }
}
