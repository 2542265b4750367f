package com.melbera.camera.ad;

import android.util.Log;

import com.superpro.commercialize.ad.AdSdk;

/**
 * Loads one ad placement through the ad SDK and logs what happens to it. The SDK stand-in fills
 * no request, so a load always ends in onFailed.
 */
public class AdLogger {
    private static final String TAG = "AdLogger";

    /** Callbacks of one ad load, each with the request key. */
    public interface AdLoadCallback {
        void onLoaded(String key);

        void onFailed(String key);

        void onClicked(String key);

        void onClosed(String key);
    }

    private final String placement;
    private final String adId;
    private final int position;
    private String[] extras;
    private AdLoadCallback listener;
    private String adKey;

    public static void logError(String placement, String reason) {
        Log.w(TAG, placement + " error: " + reason);
    }

    public static void logSkip(String placement, String reason) {
        Log.d(TAG, placement + " skip: " + reason);
    }

    public AdLogger(String placement, String adId, int position) {
        this.placement = placement;
        this.adId = adId;
        this.position = position;
    }

    /** Key/value pairs logged with every report of this placement. */
    public void setExtras(String[] extras) {
        this.extras = extras;
    }

    /** Key/value pairs logged when the ad is shown. */
    public void setShowExtras(String[] showExtras) {
        Log.d(TAG, describe() + " show " + join(showExtras));
    }

    public void setListener(AdLoadCallback listener) {
        this.listener = listener;
    }

    public void load(AdSdk.RequestBuilder builder) {
        String key = builder.getKey();
        if (AdSdk.getInstance().isAdValid(key)) {
            adKey = key;
            if (listener != null) {
                listener.onLoaded(key);
            }
        } else {
            reportFailure("no_fill");
            if (listener != null) {
                listener.onFailed(key);
            }
        }
    }

    /** Key of the loaded ad, or null when none loaded. */
    public String getAdKey() {
        return adKey;
    }

    /** A second ad is never held by this loader. */
    public String getBackupAdKey() {
        return null;
    }

    public void reportFailure(String reason) {
        logError(placement, reason + " " + describe());
    }

    public void destroy() {
        listener = null;
        adKey = null;
    }

    private String describe() {
        return "[" + placement + " " + adId + " @" + position + " " + join(extras) + "]";
    }

    private static String join(String[] pairs) {
        return pairs == null ? "" : android.text.TextUtils.join(",", pairs);
    }
}
