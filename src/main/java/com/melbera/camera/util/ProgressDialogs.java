/*
 * Builds spinner dialogs that show no fixed progress; back cannot close them, so the caller shows
 * one and must dismiss it itself.
 */
package com.melbera.camera.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogs {
    /** A spinner dialog that back cannot cancel. */
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
