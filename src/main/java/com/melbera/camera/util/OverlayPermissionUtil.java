package com.melbera.camera.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay (float window) permission asked for from activities.
 */
public final class OverlayPermissionUtil {

    private OverlayPermissionUtil() {
    }

    /** The check is skipped when the app may already draw overlays. */
    public static boolean skipOverlayCheck() {
        return PermissionUtil.canDrawOverlays();
    }

    /** Opens the system screen for the permission; the result comes back with code 4008. */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 4008);
        }
    }
}
