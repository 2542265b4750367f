package com.melbera.camera.store.view.item;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;

/** A row of store beans where each bean takes spanCount columns of the grid. */
public class StoreCountItem extends StoreItemGroup {
    private final int spanCount;

    public StoreCountItem(List<StoreOnlineBean> beans, int type, int spanCount) {
        super(beans, type);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
