package com.melbera.camera.image.collage.templet;

import android.graphics.drawable.Drawable;

import com.melbera.camera.ui.makeup.item.MakeupItem;

/**
 * A palette entry shown by its own drawable.
 */
public interface DrawableItem extends MakeupItem {
    Drawable getDrawable();
}
