/*
 * Shows a short toast of a string resource through the application context.
 */
package com.melbera.camera.util;

import android.widget.Toast;

import com.ox.component.AppContextHolder;

public class ToastUtil {
    public static void show(int resId) {
        Toast.makeText(AppContextHolder.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
