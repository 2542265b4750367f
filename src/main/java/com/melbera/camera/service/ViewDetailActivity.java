package com.melbera.camera.service;

import android.app.Activity;
import android.os.Bundle;

import com.melbera.camera.analytics.EventTracker;

/**
 * Started by the splash screen with action com.android.view.splash and extra "splash": 1 when the
 * privacy prompt was confirmed, 2 when it was left with back. It records which, shows nothing and
 * finishes.
 */
public class ViewDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = getIntent().getIntExtra("splash", 0);
        EventTracker.trackEvent("splash", "view_detail", code == 1 ? "confirm" : code == 2 ? "back" : "other");
        finish();
    }
}
