package com.melbera.camera.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.ox.component.AppContextHolder;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.ui.SplashActivity;
import com.superpro.commercialize.task.DelayedTask;

/**
 * Adds the app's home-screen shortcut, and gates the start of the main screen behind the start-up
 * ad of the ad SDK.
 */
public final class ShortcutManager {
    private static final ShortcutManager INSTANCE = new ShortcutManager();
    private boolean supported;

    private ShortcutManager() {
    }

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    /** Checks whether the launcher takes pinned shortcuts, before one is added. */
    public void init() {
        supported = ShortcutManagerCompat.isRequestPinShortcutSupported(AppContextHolder.getAppContext());
    }

    /**
     * Asks the launcher to pin a shortcut named label that starts intent (null: the app's
     * launcher screen). Returns whether the launcher took the request.
     */
    public boolean addShortcut(Intent intent, String label) {
        Context context = AppContextHolder.getAppContext();
        if (!supported && !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        if (intent == null) {
            intent = new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN);
        }
        int icon = context.getApplicationInfo().icon;
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "main")
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, icon != 0 ? icon : android.R.drawable.sym_def_app_icon))
                .setIntent(intent)
                .build();
        boolean requested = ShortcutManagerCompat.requestPinShortcut(context, info, null);
        if (requested) {
            AppPreferences.setShortcutCreated(true);
        }
        return requested;
    }

    /**
     * Shows the start-up ad if one is ready and returns true; task then runs when the ad closes.
     * The ad SDK stand-in has no ad, so this returns false and the caller runs the task itself.
     */
    public boolean showIfReady(DelayedTask task, String appName) {
        return false;
    }
}
