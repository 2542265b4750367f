// Stand-in for the maker's utility library (com.ox.component): the remote problem report, written to the log only.
package com.ox.component.log;

import android.util.Log;

public final class LogReporter {
    private LogReporter() {
    }

    public static void report(String tag, String msg) {
        Log.w("LogReporter", tag + ": " + msg);
    }
}
