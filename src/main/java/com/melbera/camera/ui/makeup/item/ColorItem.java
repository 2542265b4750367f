/*
 * Makeup choice defined only by a color, with neither a bitmap nor a drawable.
 */
package com.melbera.camera.ui.makeup.item;

import android.graphics.Bitmap;

public class ColorItem implements MakeupItem {
    private int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColorValue() {
        return color;
    }

    @Override
    public int getDrawableId() {
        // The -1 lets MakeupSelectAdapter skip the drawable branch and reach the color.
        return -1;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
