// Stand-in for the maker's utility library (com.ox.component): holds the application Context.
package com.ox.component;

import android.content.Context;

public final class AppContextHolder {
    private static Context appContext;

    private AppContextHolder() {
    }

    /** Called once by the Application; keeps its application Context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
