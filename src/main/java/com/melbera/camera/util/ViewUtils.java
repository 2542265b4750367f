package com.melbera.camera.util;

import android.graphics.RectF;
import android.view.View;

public class ViewUtils {

    /** The view's rectangle in window coordinates. */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** A new rectangle of the view's own size, from (0,0). */
    public static RectF getBounds(View view) {
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }
}
