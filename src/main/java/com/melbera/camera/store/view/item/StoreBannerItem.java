/*
 * Adapts one store bean to EntranceItem for the banner carousel. getType forwards to the bean's
 * own type, so it needs a non-null bean.
 */
package com.melbera.camera.store.view.item;

import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;

/**
 * Banner carousel entry wrapping a store bean; get() returns the bean.
 */
public class StoreBannerItem implements EntranceItem<StoreOnlineBean> {
    private final StoreOnlineBean bean;

    public StoreBannerItem(StoreOnlineBean bean) {
        this.bean = bean;
    }

    public StoreOnlineBean getBean() {
        return bean;
    }

    @Override
    public StoreOnlineBean get() {
        return bean;
    }

    @Override
    public int getType() {
        return bean.getType();
    }
}
