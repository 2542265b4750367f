package com.melbera.camera.image.util;

import android.content.res.Resources;

/** Image sizing helpers. */
public class ImageUtils {
    /** Width of the screen in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
