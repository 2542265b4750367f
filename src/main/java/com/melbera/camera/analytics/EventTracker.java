/*
 * Each public method is a static wrapper that fixes a category and an action and passes its label,
 * and sometimes a value, to record, which builds one string and writes it as a single debug log
 * line. No state is kept between calls, so the methods can be called in any order and any number
 * of times.
 */
package com.melbera.camera.analytics;

import android.util.Log;

/**
 * Records analytics events locally, in the log. Nothing is sent anywhere. An event is
 * "category/action/label[/value]".
 */
public final class EventTracker {
    /**
     * Every event is written under this log tag, so filtering the log by it shows only these
     * events.
     */
    private static final String TAG = "EventTracker";

    /**
     * The constructor is private and nothing here creates an instance, so the class is only used
     * through its static methods.
     */
    private EventTracker() {
    }

    private static void record(String category, String action, String label, String value) {
        // A null value leaves out the fourth part: trackApply("x") gives "store/apply/x", while
        // logBannerClick("main", 2) gives "banner_from/click/main/2". A null label is not dropped;
        // string concatenation writes it as "null".
        String event = category + "/" + action + "/" + label + (value != null ? "/" + value : "");
        Log.d(TAG, event);
    }

    // Generic events

    public static void trackEvent(String category, String action, String label) {
        // Passing null as the value gives a three-part event.
        record(category, action, label, null);
    }

    public static void trackEvent(String category, String action, String label, String value) {
        // The value is used as given, so an empty string still adds a slash and gives "a/b/c/".
        record(category, action, label, value);
    }

    public static void track(String name) {
        // "event" and "track" are fixed here, so only the name varies.
        record("event", "track", name, null);
    }

    public static void trackLaunch(String name) {
        record("launch", "track", name, null);
    }

    // Store items: applied, downloaded, opened, shown

    public static void trackApply(String name) {
        record("store", "apply", name, null);
    }

    public static void trackApplyStat(String name) {
        // This differs from trackApply only in its category, so calling both logs the same name
        // under "store" and under "store_stat".
        record("store_stat", "apply", name, null);
    }

    public static void trackDownload(String name) {
        record("store", "download", name, null);
    }

    public static void trackDownloadStat(String name) {
        record("store_stat", "download", name, null);
    }

    public static void trackDetail(String name) {
        record("store", "detail", name, null);
    }

    public static void trackDetailStat(String name) {
        record("store_stat", "detail", name, null);
    }

    public static void trackGifClick(String name) {
        record("store", "gif_click", name, null);
    }

    public static void logDownload(String name) {
        record("store_more", "download", name, null);
    }

    public static void logItemClick(String name) {
        record("store_more", "item_click", name, null);
    }

    public static void logItemView(String name) {
        record("store_more", "item_view", name, null);
    }

    public static void logOpen(String name) {
        record("store_more", "open", name, null);
    }

    public static void logShow(String name) {
        record("store_more", "show", name, null);
    }

    public static void reportClick(String name) {
        record("store_list", "click", name, null);
    }

    public static void reportSelect(String name) {
        record("store_list", "select", name, null);
    }

    public static void reportShow(String name) {
        record("store_list", "show", name, null);
    }

    public static void reportBackground(String name) {
        record("store_list", "background", name, null);
    }

    public static void reportTemplate(String name) {
        record("store_list", "template", name, null);
    }

    public static void reportItemShow(String name) {
        record("store_list", "item_show", name, null);
    }

    public static void reportStoreShow(String name) {
        record("store_list", "store_show", name, null);
    }

    public static void reportStoreItemShow(String name) {
        record("store_list", "store_item_show", name, null);
    }

    public static void reportEntranceShow(String name) {
        record("entrance", "show", name, null);
    }

    public static void reportEntranceStickerShow(String name) {
        record("entrance", "sticker_show", name, null);
    }

    public static void reportEntranceTemplateShow(String name) {
        record("entrance", "template_show", name, null);
    }

    // Banners

    public static void trackBannerShow() {
        // The label is always "total", so this event does not say which banner was shown.
        record("banner", "show", "total", null);
    }

    public static void trackBannerShowPosition(String position) {
        record("banner", "show_position", position, null);
    }

    public static void trackBannerClick() {
        record("banner", "click", "total", null);
    }

    public static void trackMainPageBannerClick(String key) {
        record("banner_main", "click", key, null);
    }

    public static void trackMainPageBannerPosition(String position) {
        record("banner_main", "position", position, null);
    }

    public static void trackStoreBannerClick(String key) {
        record("banner_store", "click", key, null);
    }

    public static void logBannerClick(String from, int position) {
        // The position becomes the value part through String.valueOf, so position 3 ends the event
        // with "/3".
        record("banner_from", "click", from, String.valueOf(position));
    }

    public static void flushBannerClick() {
        // This writes one event labelled "total". It reads nothing from earlier logBannerClick
        // calls, because the class keeps no counts.
        record("banner_from", "click", "total", null);
    }

    public static void logBannerDownload(String from, int position) {
        record("banner_from", "download", from, String.valueOf(position));
    }

    public static void flushBannerDownload() {
        record("banner_from", "download", "total", null);
    }
}
