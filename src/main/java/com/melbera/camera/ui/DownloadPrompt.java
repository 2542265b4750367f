package com.melbera.camera.ui;

import android.app.Activity;
import android.widget.Toast;

import com.melbera.camera.R;

/**
 * Tells the user that a download has started and goes on in the background.
 */
public class DownloadPrompt {
    public static void show(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.download_prompt, Toast.LENGTH_SHORT).show();
        }
    }
}
