// Stand-in for the maker's ad SDK (com.superpro.commercialize): takes ad requests but loads no ad.
package com.superpro.commercialize.ad;

import android.content.Context;

public final class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public void release(String requestKey) {
    }

    /** No ad is ever loaded, so none is valid. */
    public boolean isAdValid(Object adKey) {
        return false;
    }

    /** Collects what an ad request asks for; the ad formats and sizes are not used. */
    public static final class RequestBuilder {
        private String placement;

        public RequestBuilder placement(String placement) {
            this.placement = placement;
            return this;
        }

        public RequestBuilder nativeAdSize(Context context, int widthDp, int heightDp) {
            return this;
        }

        public RequestBuilder bannerAdSize(Context context, int widthDp, int heightDp) {
            return this;
        }

        public RequestBuilder mediumAdSize(Context context, int widthDp, int heightDp) {
            return this;
        }

        public RequestBuilder nativeAd(Context context) {
            return this;
        }

        public RequestBuilder bannerAd(Context context) {
            return this;
        }

        public RequestBuilder interstitialAd(Context context) {
            return this;
        }

        public RequestBuilder videoAd(Context context) {
            return this;
        }

        public RequestBuilder appInstallAd(Context context) {
            return this;
        }

        public RequestBuilder contentAd(Context context) {
            return this;
        }

        /** The request is keyed by its placement. */
        public String getKey() {
            return placement;
        }
    }
}
