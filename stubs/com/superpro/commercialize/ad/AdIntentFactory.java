// Stand-in for the maker's ad SDK (com.superpro.commercialize): builds the intent that describes an ad view; none without an ad.
package com.superpro.commercialize.ad;

import android.content.Intent;

import com.allinone.ads.Ad;

public final class AdIntentFactory {
    private AdIntentFactory() {
    }

    public static Intent createAdIntent(String adCacheKey, Ad ad) {
        return ad == null ? null : new Intent().putExtra("ad_cache_key", adCacheKey);
    }
}
