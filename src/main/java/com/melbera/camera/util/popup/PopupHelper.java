package com.melbera.camera.util.popup;

import android.app.Activity;

/**
 * The start-up popup of the main screen, shown at most once per screen. Its popups (promotions)
 * came from the ad SDK, whose stand-in serves none, so showing takes the turn and opens nothing.
 */
public class PopupHelper {
    private final Activity activity;
    private boolean shown;

    public PopupHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (!activity.isFinishing()) {
            shown = true;
        }
    }
}
