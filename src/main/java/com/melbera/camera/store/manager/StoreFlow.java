package com.melbera.camera.store.manager;

import com.melbera.camera.ad.AdLogger;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.superpro.commercialize.ad.AdCacheManager;

import java.util.Iterator;
import java.util.List;

/**
 * Native-ad rows of the home list for one ad cache key. load() reports whether the ad cache holds
 * an ad for the key; fillItems then puts one ad row into the list. The ad SDK stand-in has no fill,
 * so nothing is loaded and no rows are added.
 */
public class StoreFlow {
    /**
     * List index of the ad row.
     */
    protected static final int AD_ROW_POSITION = 3;
    protected final String key;
    protected AdLogger.AdLoadCallback callback;
    protected boolean destroyed;

    protected StoreFlow(String key, String placement, int entranceId) {
        this.key = key;
    }

    public static StoreFlow create(String key, String placement, int entranceId) {
        return new StoreFlow(key, placement, entranceId);
    }

    public void setCallback(AdLogger.AdLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * True while the flow is alive and holds no ad yet.
     */
    public boolean canLoad() {
        return !destroyed && !AdCacheManager.getInstance().hasAd(key);
    }

    public void load() {
        if (callback == null) {
            return;
        }
        if (AdCacheManager.getInstance().hasAd(key)) {
            callback.onLoaded(key);
        } else {
            callback.onFailed(key);
        }
    }

    /**
     * Adds the ad row when the cache holds an ad and the list has none yet.
     */
    public void fillItems(List<EntranceItem> items) {
        if (destroyed || !AdCacheManager.getInstance().hasAd(key)) {
            return;
        }
        for (EntranceItem item : items) {
            if (item instanceof AdItemBean) {
                return;
            }
        }
        AdItemBean ad = new AdItemBean(key);
        ad.setLineNum(Math.min(AD_ROW_POSITION, items.size()));
        items.add(ad.getLineNum(), ad);
    }

    /**
     * Drops ad rows whose ad is gone. Returns whether the list changed.
     */
    public boolean refreshItems(List<EntranceItem> items) {
        boolean changed = false;
        Iterator<EntranceItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            EntranceItem item = iterator.next();
            if (item instanceof AdItemBean && !((AdItemBean) item).hasAd()) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Puts ad rows saved before a rebuild back at their lines, if their ads are still there.
     */
    public void restoreAds(List<EntranceItem> items, List<AdItemBean> ads) {
        for (AdItemBean ad : ads) {
            if (ad.hasAd()) {
                items.add(Math.min(ad.getLineNum(), items.size()), ad);
            }
        }
    }

    public void destroy() {
        destroyed = true;
        callback = null;
    }
}
