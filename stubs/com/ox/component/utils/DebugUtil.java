// Stand-in for the maker's utility library (com.ox.component): tells whether the app is a debug build.
package com.ox.component.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ox.component.AppContextHolder;

public final class DebugUtil {
    private DebugUtil() {
    }

    /** True when the installed app is debuggable. */
    public static boolean isDebug() {
        Context context = AppContextHolder.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
