/*
 * Keeps the app's flags and counters in one private SharedPreferences file, each value under its
 * own string key, behind static getters and setters. Each access opens the file through the
 * application context, and each write uses apply(), which updates the in-memory values at once and
 * the disk later, so a read right after a write sees the new value. Booleans default as each
 * getter states, ints and longs to 0. Some keys are only written here and some only read;
 * shouldShowHairColorTip reads and writes in one call.
 */
package com.melbera.camera.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ox.component.AppContextHolder;

/**
 * The app's persistent settings and counters, kept in SharedPreferences. Every setter writes
 * through at once.
 */
public final class AppPreferences {
    /**
     * Stored values live in this file; a different name would start from the defaults.
     */
    private static final String FILE = "app_preferences";

    private AppPreferences() {
    }

    private static SharedPreferences prefs() {
        // AppContextHolder must hold the context before any call; the platform hands back the same
        // instance per name, so reopening on each access costs little after the first load.
        return AppContextHolder.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key) {
        // A key never written reads as 0.
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** Nothing is left to write: every setter has already applied its value. */
    public static void apply() {
    }

    // Launch and privacy

    public static int getLaunchCount() {
        // Nothing here increments the count; callers read it, change it and write it back.
        return getInt("launch_count");
    }

    public static void setLaunchCount(int count) {
        putInt("launch_count", count);
    }

    public static boolean hasLaunchedBefore() {
        // Stays true once set; nothing here resets it.
        return getBoolean("launched_before", false);
    }

    public static void setLaunchedBefore() {
        putBoolean("launched_before", true);
    }

    public static boolean isPrivacyAccepted() {
        return getBoolean("privacy_accepted", false);
    }

    public static void acceptPrivacy() {
        putBoolean("privacy_accepted", true);
    }

    /**
     * Only written here; the time's unit is the caller's.
     */
    public static void setLastOpenTime(long time) {
        putLong("last_open_time", time);
    }

    /** True until the home-screen shortcut has been added. */
    public static boolean shouldCreateShortcut() {
        // Inverted stored flag: true while the key is absent, and setShortcutCreated(false) makes
        // it true again.
        return !getBoolean("shortcut_created", false);
    }

    public static void setShortcutCreated(boolean created) {
        putBoolean("shortcut_created", created);
    }

    // Daily counters

    public static long getDailyResetTime() {
        // 0 until a reset time has been written.
        return prefs().getLong("daily_reset_time", 0L);
    }

    public static void setDailyResetTime(long time) {
        putLong("daily_reset_time", time);
    }

    /**
     * The daily counters are only written here, with values the caller supplies.
     */
    public static void setDailyOpenCount(int count) {
        putInt("daily_open_count", count);
    }

    public static void setDailyShareCount(int count) {
        putInt("daily_share_count", count);
    }

    public static void setDailySaveCount(int count) {
        putInt("daily_save_count", count);
    }

    public static void setDailyAdCount(int count) {
        putInt("daily_ad_count", count);
    }

    public static void setDailyRateCount(int count) {
        putInt("daily_rate_count", count);
    }

    // Modules

    public static void markModuleDownloaded() {
        // Only ever sets true; nothing here reads it back.
        putBoolean("module_downloaded", true);
    }

    /** How many store modules the user has downloaded and opened. */
    public static int getOpenedModuleCount() {
        return getInt("opened_module_count");
    }

    public static void setOpenedModuleCount(int count) {
        putInt("opened_module_count", count);
    }

    // Main page and hints

    public static boolean isFirstPageGuideShown() {
        return getBoolean("first_page_guide_shown", false);
    }

    public static boolean isFirstPageNewShown() {
        return getBoolean("first_page_new_shown", false);
    }

    public static boolean isFirstPageNewClicked() {
        return getBoolean("first_page_new_clicked", false);
    }

    public static void recordMainPageShow() {
        // Reads then writes one more, so the first call stores 1.
        putInt("main_page_show_count", getInt("main_page_show_count") + 1);
    }

    public static boolean isMakeupButtonHidden() {
        return getBoolean("makeup_button_hidden", false);
    }

    public static void setMakeupButtonHidden(boolean hidden) {
        putBoolean("makeup_button_hidden", hidden);
    }

    public static boolean shouldShowEntranceHint() {
        // Defaults to true, so the hint is wanted until set to false.
        return getBoolean("show_entrance_hint", true);
    }

    public static void setShouldShowEntranceHint(boolean show) {
        putBoolean("show_entrance_hint", show);
    }

    /**
     * Write-only flags here.
     */
    public static void setCollageClicked(boolean clicked) {
        putBoolean("collage_clicked", clicked);
    }

    public static void setFreestyleClicked(boolean clicked) {
        putBoolean("freestyle_clicked", clicked);
    }

    /** Whether the user has opened the fun features (filter fun, sticker fun, any fun). */
    public static boolean isFilterFunViewed() {
        return getBoolean("filter_fun_viewed", false);
    }

    public static boolean isStickerFunViewed() {
        return getBoolean("sticker_fun_viewed", false);
    }

    public static boolean isFunViewed() {
        return getBoolean("fun_viewed", false);
    }

    // Permissions

    public static boolean shouldAskStoragePermission() {
        // Defaults to true until set to false.
        return getBoolean("ask_storage_permission", true);
    }

    public static void setShouldAskStoragePermission(boolean ask) {
        putBoolean("ask_storage_permission", ask);
    }

    /** True until the overlay permission has been asked for once. */
    public static boolean isOverlayPermissionPending() {
        // Defaults to true, the opposite of the guide flags below.
        return getBoolean("overlay_permission_pending", true);
    }

    public static void setOverlayPermissionPending(boolean pending) {
        putBoolean("overlay_permission_pending", pending);
    }

    // First-use guides of the photo-edit screen's beauty tools

    public static boolean isSmoothGuideShown() {
        // Each guide flag defaults to false, and its setter can clear it again as well as set it.
        return getBoolean("smooth_guide_shown", false);
    }

    public static void setSmoothGuideShown(boolean shown) {
        putBoolean("smooth_guide_shown", shown);
    }

    public static boolean isHealingGuideShown() {
        return getBoolean("healing_guide_shown", false);
    }

    public static void setHealingGuideShown(boolean shown) {
        putBoolean("healing_guide_shown", shown);
    }

    public static boolean isGlowGuideShown() {
        return getBoolean("glow_guide_shown", false);
    }

    public static void setGlowGuideShown(boolean shown) {
        putBoolean("glow_guide_shown", shown);
    }

    public static boolean isHairColorGuideShown() {
        return getBoolean("hair_color_guide_shown", false);
    }

    public static void setHairColorGuideShown(boolean shown) {
        putBoolean("hair_color_guide_shown", shown);
    }

    public static boolean isLipstickGuideShown() {
        return getBoolean("lipstick_guide_shown", false);
    }

    public static void setLipstickGuideShown(boolean shown) {
        putBoolean("lipstick_guide_shown", shown);
    }

    public static boolean isEyeTuneGuideShown() {
        return getBoolean("eye_tune_guide_shown", false);
    }

    public static void setEyeTuneGuideShown(boolean shown) {
        putBoolean("eye_tune_guide_shown", shown);
    }

    public static boolean isTallerGuideShown() {
        return getBoolean("taller_guide_shown", false);
    }

    public static void setTallerGuideShown(boolean shown) {
        putBoolean("taller_guide_shown", shown);
    }

    public static boolean isWhitenTeethGuideShown() {
        return getBoolean("whiten_teeth_guide_shown", false);
    }

    public static void setWhitenTeethGuideShown(boolean shown) {
        putBoolean("whiten_teeth_guide_shown", shown);
    }

    public static boolean isBoobjobGuideShown() {
        return getBoolean("boobjob_guide_shown", false);
    }

    public static void setBoobjobGuideShown(boolean shown) {
        putBoolean("boobjob_guide_shown", shown);
    }

    public static boolean isButtocksGuideShown() {
        return getBoolean("buttocks_guide_shown", false);
    }

    public static void setButtocksGuideShown(boolean shown) {
        putBoolean("buttocks_guide_shown", shown);
    }

    /** True only the first time it is asked: the hair colour / lipstick tip shows once. */
    public static boolean shouldShowHairColorTip() {
        // Read before the write, so the first call returns true and every later call returns
        // false; true is written on every call, even when already stored.
        boolean show = !getBoolean("hair_color_tip_shown", false);
        putBoolean("hair_color_tip_shown", true);
        return show;
    }
}
