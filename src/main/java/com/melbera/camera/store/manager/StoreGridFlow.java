package com.melbera.camera.store.manager;

import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.superpro.commercialize.ad.AdCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Native-ad tiles inside the store rows: with an ad in the cache, fillItems puts it as the second
 * tile of the first store row. Like StoreFlow, the ad stand-in has no fill, so nothing is added.
 */
public class StoreGridFlow extends StoreFlow {
    private static final int AD_COLUMN = 1;

    protected StoreGridFlow(String key, String placement, int entranceId) {
        super(key, placement, entranceId);
    }

    public static StoreGridFlow create(String key, String placement, int entranceId) {
        return new StoreGridFlow(key, placement, entranceId);
    }

    @Override
    public void fillItems(List<EntranceItem> items) {
        if (destroyed || !AdCacheManager.getInstance().hasAd(key)) {
            return;
        }
        for (EntranceItem item : items) {
            if (item instanceof EntranceStoreItem) {
                EntranceStoreItem row = (EntranceStoreItem) item;
                if (row.getAdItems() == null || row.getAdItems().isEmpty()) {
                    AdItemBean ad = new AdItemBean(key);
                    ad.setColumnNum(AD_COLUMN);
                    List<AdItemBean> ads = new ArrayList<>();
                    ads.add(ad);
                    row.setAdItems(ads);
                }
                return;
            }
        }
    }

    /**
     * Drops tiles whose ad is gone. Returns whether a row changed.
     */
    @Override
    public boolean refreshItems(List<EntranceItem> items) {
        boolean changed = false;
        for (EntranceItem item : items) {
            if (item instanceof EntranceStoreItem && ((EntranceStoreItem) item).getAdItems() != null) {
                for (AdItemBean ad : new ArrayList<>(((EntranceStoreItem) item).getAdItems())) {
                    if (!ad.hasAd()) {
                        ((EntranceStoreItem) item).getAdItems().remove(ad);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
