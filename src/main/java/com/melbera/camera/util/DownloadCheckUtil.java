package com.melbera.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that a store module can be used by this build of the app before it is opened.
 */
public final class DownloadCheckUtil {

    private DownloadCheckUtil() {
    }

    /**
     * A module names in its versioncode the oldest app build that reads it, the same for all types:
     * it opens when this build's version code (the manifest's) is at least that.
     */
    public static boolean isVersionSupported(Context context, int type, int versionCode) {
        try {
            return versionCode <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
