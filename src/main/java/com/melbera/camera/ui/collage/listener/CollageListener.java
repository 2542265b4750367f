package com.melbera.camera.ui.collage.listener;

import android.graphics.Bitmap;

/**
 * A view whose picture a collage or video export takes frame by frame.
 */
public interface CollageListener {
    Bitmap getFrameBitmap(long frame);
}
