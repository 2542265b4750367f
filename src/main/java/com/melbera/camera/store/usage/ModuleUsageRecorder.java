package com.melbera.camera.store.usage;

import com.melbera.camera.store.download.PackageDownloadListener;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-package download state and progress of store items, and the type each item was taken
 * with. States: 1 idle, 2 downloading, 3 queued or waiting for an install.
 */
public class ModuleUsageRecorder {
    public static final int STATE_IDLE = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_QUEUED = 3;

    private static final ModuleUsageRecorder INSTANCE = new ModuleUsageRecorder();

    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final Map<String, Integer> progresses = new ConcurrentHashMap<>();
    private final Map<String, Integer> types = new ConcurrentHashMap<>();
    private final List<PackageDownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static ModuleUsageRecorder getInstance() {
        return INSTANCE;
    }

    /** Remembers the store type (3 sticker, 5 template, ...) the item was taken as. */
    public void record(StoreOnlineBean bean, int type) {
        if (bean != null && bean.getPkgName() != null) {
            types.put(bean.getPkgName(), type);
        }
    }

    /** The type given to {@link #record}, or -1. */
    public int getType(String pkgName) {
        Integer type = pkgName == null ? null : types.get(pkgName);
        return type == null ? -1 : type;
    }

    /** The package's download state: 1 idle, 2 downloading, 3 queued. */
    public int getState(String pkgName) {
        Integer state = pkgName == null ? null : states.get(pkgName);
        return state == null ? STATE_IDLE : state;
    }

    public void setState(String pkgName, int state) {
        states.put(pkgName, state);
    }

    /** Last reported progress 0..100. */
    public int getProgress(String pkgName) {
        Integer progress = pkgName == null ? null : progresses.get(pkgName);
        return progress == null ? 0 : progress;
    }

    /** Stores the progress and tells the listeners; 100 also returns the package to idle. */
    public void updateProgress(String pkgName, int progress) {
        progresses.put(pkgName, progress);
        states.put(pkgName, progress >= 100 ? STATE_IDLE : STATE_DOWNLOADING);
        for (PackageDownloadListener listener : listeners) {
            listener.onProgress(pkgName, progress);
        }
    }

    /** Returns the package to idle and tells the listeners it failed. */
    public void markFailed(String pkgName) {
        progresses.remove(pkgName);
        states.put(pkgName, STATE_IDLE);
        for (PackageDownloadListener listener : listeners) {
            listener.onFailed(pkgName);
        }
    }

    public void addListener(PackageDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PackageDownloadListener listener) {
        listeners.remove(listener);
    }
}
