/*
 * Holds a list of beans and a type, both given by the caller; getBeans and get return that same
 * list, not a copy. Unlike a single banner entry, the type is fixed here and not read from the
 * beans.
 */
package com.melbera.camera.store.view.item;

import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;

import java.util.List;

/** Several store beans shown together as one list entry; get() returns the beans. */
public class StoreItemGroup implements EntranceItem<List<StoreOnlineBean>> {
    private final List<StoreOnlineBean> beans;
    private final int type;

    public StoreItemGroup(List<StoreOnlineBean> beans, int type) {
        this.beans = beans;
        this.type = type;
    }

    public Iterable<StoreOnlineBean> getBeans() {
        return beans;
    }

    @Override
    public List<StoreOnlineBean> get() {
        return beans;
    }

    @Override
    public int getType() {
        return type;
    }
}
