/*
 * Makeup choice shown from a drawable resource, carrying an extra index supplied by its creator.
 */
package com.melbera.camera.ui.makeup.item;

import android.graphics.Bitmap;

public class ResourceItem implements MakeupItem {

    private int resId;
    private int index;

    public ResourceItem(int resId, int index) {
        this.resId = resId;
        this.index = index;
    }


    public int getResId() {
        return resId;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getDrawableId() {
        return resId;
    }

    @Override
    public int getColor() {
        // Returns 0 rather than -1. MakeupSelectAdapter checks the drawable id first, so this
        // color is reached only when resId is -1.
        return 0;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
