/*
 * Makeup choice made of a color together with the OverlyingMode used to apply it.
 */
package com.melbera.camera.ui.makeup.item;

import android.graphics.Bitmap;

import com.melbera.camera.ui.image.lip.OverlyingMode;

public class OverlayItem implements MakeupItem {

    private int color;
    private OverlyingMode mode;

    public OverlayItem(int color, OverlyingMode mode) {
        this.color = color;
        this.mode = mode;
    }

    public int getColorValue() {
        return color;
    }

    /**
     * Not part of MakeupItem, so callers must hold an OverlayItem to read the mode.
     */
    public OverlyingMode getMode() {
        return mode;
    }

    @Override
    public int getDrawableId() {
        // -1 marks "no drawable", so the adapter draws the color. The mode plays no part in the
        // thumbnail.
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
