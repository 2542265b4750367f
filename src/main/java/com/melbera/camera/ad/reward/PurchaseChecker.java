package com.melbera.camera.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.ox.component.AppContextHolder;
import com.melbera.camera.R;
import com.melbera.camera.ad.AdLogger;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.superpro.commercialize.ad.AdSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Reward-video gate of store items marked "reward" in the store data. A rewarded video is loaded
 * through the ad SDK; once a shown video is closed the item is unlocked for good, its download
 * starts and the listener is told. The ad SDK stand-in fills no video, so locked items stay
 * locked and the user is told no video is available.
 */
public class PurchaseChecker implements AdLogger.AdLoadCallback {
    private static final String PLACEMENT = "store_reward_video";
    private static final String PREFS = "store_reward";
    private static final String KEY_UNLOCKED = "unlocked";

    /** Told on the main thread when the user earned the item a video was shown for. */
    public interface RewardAdListener {
        void onRewardAdComplete(StoreOnlineBean bean);
    }

    private final Activity activity;
    private RewardAdListener listener;
    private AdLogger videoLoader;
    private String videoKey;
    private StoreOnlineBean pendingBean;
    private int pendingType;

    public PurchaseChecker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * True for a sticker (3) or template (5) marked "reward" that was neither earned nor
     * downloaded yet.
     */
    public static boolean isRewardRequired(StoreOnlineBean bean, int type) {
        return bean != null && (type == 3 || type == 5) && bean.isReward()
                && !getUnlocked().contains(bean.getPkgName())
                && !PackageStateHelper.isDownloaded(bean.getPkgName());
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> getUnlocked() {
        return prefs().getStringSet(KEY_UNLOCKED, new HashSet<String>());
    }

    public void start() {
        preload();
    }

    /** Asks the ad SDK for a rewarded video unless one is loaded or loading. */
    public void preload() {
        if (videoKey == null && videoLoader == null) {
            videoLoader = new AdLogger(PLACEMENT, PLACEMENT, 0);
            videoLoader.setListener(this);
            videoLoader.load(AdSdk.getInstance().newRequest().placement(PLACEMENT).videoAd(activity));
        }
    }

    public void resume() {
        preload();
    }

    /** Nothing plays while paused: a video is only shown on request. */
    public void pause() {
    }

    public void destroy() {
        if (videoLoader != null) {
            videoLoader.destroy();
            videoLoader = null;
        }
        listener = null;
        pendingBean = null;
    }

    /**
     * Shows the loaded video for the bean; without one, tells the user and asks for another.
     */
    public void showRewardAd(StoreOnlineBean bean, int type, View anchor) {
        if (videoKey == null) {
            Toast.makeText(activity, R.string.store_reward_video_unavailable, Toast.LENGTH_SHORT).show();
            preload();
            return;
        }
        pendingBean = bean;
        pendingType = type;
    }

    @Override
    public void onLoaded(String key) {
        videoKey = key;
    }

    @Override
    public void onFailed(String key) {
        videoLoader = null;
    }

    @Override
    public void onClicked(String key) {
    }

    /** The shown video was closed after playing: the pending item is earned. */
    @Override
    public void onClosed(String key) {
        StoreOnlineBean bean = pendingBean;
        pendingBean = null;
        videoKey = null;
        videoLoader = null;
        if (bean != null) {
            Set<String> unlocked = new HashSet<>(getUnlocked());
            unlocked.add(bean.getPkgName());
            prefs().edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
            StoreDownloadManager.getInstance().unlock(bean, pendingType);
            if (listener != null) {
                listener.onRewardAdComplete(bean);
            }
        }
    }
}
