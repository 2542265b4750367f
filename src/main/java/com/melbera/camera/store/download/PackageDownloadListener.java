package com.melbera.camera.store.download;

/**
 * Download progress of store packages, called on a background thread. Progress 100 means the
 * package is complete.
 */
public interface PackageDownloadListener {
    String getPackageName();

    void onProgress(String pkgName, int progress);

    void onFailed(String pkgName);
}
