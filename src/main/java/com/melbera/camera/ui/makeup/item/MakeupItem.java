/*
 * Source of a makeup thumbnail: a bitmap, a drawable id, or a color, with -1 meaning unset.
 */
package com.melbera.camera.ui.makeup.item;

import android.graphics.Bitmap;

public interface MakeupItem {
    int getDrawableId();
    int getColor();
    Bitmap getBitmap();
}
