package com.melbera.camera.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.ox.component.AppContextHolder;

/**
 * Runtime permissions of the app. Requests use the fragment's request code; a permission the user
 * has denied for good can only be granted in the app's settings, where the user is sent instead
 * (the result comes back to the fragment's onActivityResult with the same code).
 */
public final class PermissionUtil {
    private static final String ASKED_FILE = "permission_asked";

    private PermissionUtil() {
    }

    /** True when the permission is not granted. */
    public static boolean isPermissionMissing(String permission) {
        return ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestPermission(Fragment fragment, int requestCode, String permission) {
        return requestPermissions(fragment, requestCode, new String[]{permission});
    }

    /**
     * Asks for the permissions still missing. Returns false when one of them was denied for good
     * and the user was sent to the app's settings instead, true otherwise.
     */
    public static boolean requestPermissions(Fragment fragment, int requestCode, String[] permissions) {
        SharedPreferences asked = AppContextHolder.getAppContext().getSharedPreferences(ASKED_FILE, Context.MODE_PRIVATE);
        for (String permission : permissions) {
            // Once asked, a denied permission without a rationale is one denied with "don't ask again".
            if (isPermissionMissing(permission) && asked.getBoolean(permission, false)
                    && !fragment.shouldShowRequestPermissionRationale(permission)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", fragment.getContext().getPackageName(), null));
                fragment.startActivityForResult(intent, requestCode);
                return false;
            }
        }
        SharedPreferences.Editor editor = asked.edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        if (permissions.length > 0) {
            fragment.requestPermissions(permissions, requestCode);
        }
        return true;
    }

    /** Whether the app may draw over other apps (always before Android 6). */
    public static boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(AppContextHolder.getAppContext());
    }

    /** Opens the system screen for the overlay permission; the result comes back with code 4008. */
    public static void requestOverlayPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + fragment.getContext().getPackageName())), 4008);
        }
    }
}
