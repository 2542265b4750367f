// Stand-in for the maker's ad SDK (com.superpro.commercialize): the exit ad, which is never shown.
package com.superpro.commercialize.ad.exit;

import android.app.Activity;

public final class ExitAdHelper {
    private ExitAdHelper() {
    }

    public static boolean isShowing() {
        return false;
    }

    public static void dismiss(Activity activity) {
    }
}
