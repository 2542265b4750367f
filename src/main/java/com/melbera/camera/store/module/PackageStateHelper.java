package com.melbera.camera.store.module;

import android.text.TextUtils;

import com.melbera.camera.controller.ResourcePathController;

/**
 * Whether a store item is on the device: a Play-hosted item when its app is installed, any
 * other item when its package has been downloaded into the store folder.
 */
public class PackageStateHelper {

    /** Told when a store tree load ends; loadOnline is true when new data was stored. */
    public interface OnStoreLoadListener {
        void onStoreDataChanged(boolean loadOnline);
    }

    public static boolean isUnlocked(StoreOnlineBean bean) {
        if (bean == null) {
            return false;
        }
        return bean.isDownloadOnGP() ? PackageReceiver.isInstalled(bean.getPkgName()) : isDownloaded(bean.getPkgName());
    }

    public static boolean isDownloaded(String pkgName) {
        return !TextUtils.isEmpty(pkgName) && ResourcePathController.getInstance().hasResource(pkgName);
    }
}
