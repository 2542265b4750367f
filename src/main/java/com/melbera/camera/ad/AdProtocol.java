package com.melbera.camera.ad;

/**
 * The ad protocol of the server config: per ad position, how the ad is touched and which ad id
 * serves it.
 */
public final class AdProtocol {

    private AdProtocol() {
    }

    /** Protocol of one ad position. */
    public static class Entry {
        private final int touchType;
        private final String adId;

        public Entry(int touchType, String adId) {
            this.touchType = touchType;
            this.adId = adId;
        }

        public int getTouchType() {
            return touchType;
        }

        /** The ad id for an ad kind, or defaultId when the entry names none. */
        public String getAdId(int kind, String defaultId) {
            return adId != null ? adId : defaultId;
        }
    }
}
