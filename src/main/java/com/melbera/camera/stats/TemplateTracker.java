package com.melbera.camera.stats;

/**
 * Follows one template from its download to its first use and logs how long that took.
 */
public class TemplateTracker {
    private static String trackedPkg;
    private static long startTime;

    public static synchronized void startTracking(String pkgName) {
        trackedPkg = pkgName;
        startTime = System.currentTimeMillis();
    }

    /** Logs the seconds since startTracking when pkgName is the tracked template. */
    public static synchronized void onApplied(String pkgName) {
        if (pkgName != null && pkgName.equals(trackedPkg)) {
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            StatsReporter.logEventWithValue("template", "download_to_apply", pkgName, String.valueOf(seconds));
            trackedPkg = null;
        }
    }

    public static synchronized void stopTracking() {
        trackedPkg = null;
    }
}
