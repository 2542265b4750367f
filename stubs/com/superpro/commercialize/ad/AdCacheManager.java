// Stand-in for the maker's ad SDK (com.superpro.commercialize): the ad cache; it loads no ad, so it never holds one.
package com.superpro.commercialize.ad;

import com.allinone.ads.Ad;

public final class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    /** Returns the ad cached under key: none (no fill). */
    public Object getAd(String key) {
        return null;
    }

    public boolean hasAd(String key) {
        return false;
    }

    public boolean hasAdAndInvalid(String key) {
        return false;
    }

    public void destroyAd(String key) {
    }

    public static boolean isSameAd(Ad a, Ad b) {
        return a == b;
    }
}
