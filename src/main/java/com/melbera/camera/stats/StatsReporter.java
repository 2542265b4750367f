/*
 * Static wrappers over EventTracker.trackEvent: each method forwards its arguments with a fixed
 * category and action, "stats" for per-module click, apply and download events and "stats_banner"
 * for banner ones. Banner events carry the list position as a string value, and the Total methods
 * log the fixed label "total" with no value.
 */
package com.melbera.camera.stats;

import com.melbera.camera.analytics.EventTracker;

/**
 * Usage statistics of store modules, recorded locally through EventTracker.
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void logEvent(String category, String action, String label) {
        EventTracker.trackEvent(category, action, label);
    }

    public static void logEventWithValue(String category, String action, String label, String value) {
        EventTracker.trackEvent(category, action, label, value);
    }

    public static void logClick(String name) {
        EventTracker.trackEvent("stats", "click", name);
    }

    public static void logApply(String name) {
        EventTracker.trackEvent("stats", "apply", name);
    }

    public static void logApplySource(String name) {
        EventTracker.trackEvent("stats", "apply_source", name);
    }

    public static void logDownload(String name) {
        EventTracker.trackEvent("stats", "download", name);
    }

    public static void logDownloadSource(String name) {
        EventTracker.trackEvent("stats", "download_source", name);
    }

    public static void logBannerApply(String from, int position) {
        // Position 3 logs the value "3" under the label from.
        EventTracker.trackEvent("stats_banner", "apply", from, String.valueOf(position));
    }

    public static void logBannerApplyTotal() {
        EventTracker.trackEvent("stats_banner", "apply", "total");
    }

    public static void logBannerDownload(String from, int position) {
        EventTracker.trackEvent("stats_banner", "download", from, String.valueOf(position));
    }

    public static void logBannerDownloadTotal() {
        EventTracker.trackEvent("stats_banner", "download", "total");
    }
}
