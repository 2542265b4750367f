// Stand-in for the maker's utility library (com.ox.component): logging through android.util.Log.
package com.ox.component.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
