/*
 * Holds one store entry for the home list: a StoreOnlineBean plus a display type, rank, count and
 * ad item list, all set by callers after construction. get() returns the bean, and getType()
 * returns what setType stored, 0 by default.
 */
package com.melbera.camera.ui.entrance.view;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;

/*
 * 效果item view/template/sticker
 */
public class EntranceStoreItem implements EntranceItem {
    private StoreOnlineBean bean;
    private int rank;
    private int count;
    private List<AdItemBean> adItems;
    private int type;

    @Override
    public Object get() {
        return getBean();
    }

    public EntranceStoreItem() {
    }

    public EntranceStoreItem(StoreOnlineBean bean) {
        setBean(bean);
    }

    public StoreOnlineBean getBean() {
        return bean;
    }

    public void setBean(StoreOnlineBean bean) {
        this.bean = bean;
    }

    @Override
    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public List<AdItemBean> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<AdItemBean> adItems) {
        this.adItems = adItems;
    }

    /**
     * Types 3 and 7 count as special; every other value, including the default 0, does not.
     */
    public boolean isSpecialType() {
        return type == 3
                || type == 7;
    }
}
