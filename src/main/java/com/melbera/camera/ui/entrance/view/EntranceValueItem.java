/*
 * List entry that only holds an int value, set by the constructor or setValue; its type is always
 * 5, and get() forwards to getItems(), which returns null.
 */
package com.melbera.camera.ui.entrance.view;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;

/*
 * values
 */
public class EntranceValueItem implements EntranceItem {
    private int value;

    @Override
    public Object get() {
        return getItems();
    }

    public EntranceValueItem() {
    }

    public EntranceValueItem(int value) {
        this.value = value;
    }

    public List<StoreOnlineBean> getItems() {
        return null;
    }

    @Override
    public int getType() {
        return 5;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
