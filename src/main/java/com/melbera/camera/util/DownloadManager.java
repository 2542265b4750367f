package com.melbera.camera.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Which packages are being downloaded (true) or done (false) in this run.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<String, Boolean> states = new HashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateState(String pkgName, boolean downloading) {
        states.put(pkgName, downloading);
    }

    public synchronized boolean isDownloading(String pkgName) {
        return Boolean.TRUE.equals(states.get(pkgName));
    }

    /** False once a download started and until it ended. */
    public synchronized boolean isDownloaded(String pkgName) {
        return !isDownloading(pkgName);
    }
}
