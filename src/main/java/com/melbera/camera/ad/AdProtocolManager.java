package com.melbera.camera.ad;

/**
 * The ad protocol entries by ad position. The ad SDK stand-in serves no config, so there are no
 * entries and every position runs with its defaults.
 */
public final class AdProtocolManager {
    private static final AdProtocolManager INSTANCE = new AdProtocolManager();

    private AdProtocolManager() {
    }

    public static AdProtocolManager getInstance() {
        return INSTANCE;
    }

    /** No config is served, so no position has an entry. */
    public AdProtocol.Entry getEntry(int position) {
        return null;
    }

    /**
     * Whether an ad may be requested at position. Without an entry nothing restricts it; an entry
     * that names no ad id leaves the position unfit, with the reason in unfitReason[0].
     */
    public boolean isProtocolFit(int position, String adId, String placement, String module,
                                 AdProtocol.Entry entry, String[] unfitReason) {
        if (entry == null || entry.getAdId(2, adId) != null) {
            return true;
        }
        if (unfitReason != null && unfitReason.length > 0) {
            unfitReason[0] = placement + "_" + module + "_no_ad_id";
        }
        return false;
    }
}
