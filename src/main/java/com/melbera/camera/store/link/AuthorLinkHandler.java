package com.melbera.camera.store.link;

import android.app.Activity;
import android.text.TextUtils;

import com.superpro.commercialize.launcher.UrlLauncher;

/** Opens a store author's page. */
public class AuthorLinkHandler {
    private final Activity activity;

    public AuthorLinkHandler(Activity activity) {
        this.activity = activity;
    }

    /** Does nothing for an empty url. */
    public void open(String url) {
        if (!TextUtils.isEmpty(url)) {
            UrlLauncher.openUrl(activity, url);
        }
    }
}
