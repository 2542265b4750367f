/*
 * Simplest MakeupItem: a fixed drawable id, a colour that callers set through the public field,
 * and never a bitmap.
 */
package com.melbera.camera.image.collage.templet;

import android.graphics.Bitmap;

import com.melbera.camera.ui.makeup.item.MakeupItem;

/**
 * A palette entry: a drawable (-1 for none) and a colour.
 */
public class BaseTemplet implements MakeupItem {
    private final int drawableId;
    /**
     * Public and mutable, returned unchanged by getColor; zero until assigned.
     */
    public int color;

    public BaseTemplet(int drawableId) {
        this.drawableId = drawableId;
    }

    @Override
    public int getDrawableId() {
        return drawableId;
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
