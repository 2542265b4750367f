package com.melbera.camera.util;

import android.content.Context;

/**
 * Checks that a store module can be used by this build of the app before it is opened.
 */
public final class DownloadCheckUtil {
    /** The newest module format (a module's versioncode) this build reads, the same for all types. */
    private static final int SUPPORTED_MODULE_VERSION = 1;

    private DownloadCheckUtil() {
    }

    /** Whether a module of the given type and versioncode can be opened by this build. */
    public static boolean isVersionSupported(Context context, int type, int versionCode) {
        return versionCode <= SUPPORTED_MODULE_VERSION;
    }
}
