package com.melbera.camera.ui;

import android.content.Context;
import android.content.Intent;

import com.melbera.camera.R;
import com.melbera.camera.manager.ShortcutManager;
import com.melbera.camera.preference.AppPreferences;

/**
 * Adds the app's home-screen shortcut through ShortcutManager.
 */
public final class ShortcutCreator {

    private ShortcutCreator() {
    }

    /** Adds the shortcut unless it has been added before. */
    public static void createShortcut(Context context) {
        createShortcut(context, false, null);
    }

    /**
     * Adds a shortcut that starts intent (null: the app's launcher screen); force adds it again even
     * if it was added before.
     */
    public static void createShortcut(Context context, boolean force, Intent intent) {
        if (force || AppPreferences.shouldCreateShortcut()) {
            ShortcutManager.getInstance().addShortcut(intent, context.getString(R.string.app_name));
        }
    }
}
