/*
 * A LinearLayout that accepts an EntranceStoreItem through setData, which keeps nothing from it.
 */
package com.melbera.camera.ui.entrance.view;

import android.widget.LinearLayout;

public class GoodsContentItem extends LinearLayout {
    protected GoodsContentItem() {
        super(null);
    }

    public void setData(EntranceStoreItem data) {

    }
}
