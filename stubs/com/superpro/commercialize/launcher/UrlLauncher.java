// Stand-in for the maker's ad SDK (com.superpro.commercialize): opens a URL in whatever app handles it.
package com.superpro.commercialize.launcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class UrlLauncher {
    private UrlLauncher() {
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UrlLauncher", "no app opens " + url);
        }
    }
}
