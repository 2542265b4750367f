package com.melbera.camera.event;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * Posted when a store module download ends; status is the download manager's result code.
 */
public class DownloadFinishEvent {
    private final StoreOnlineBean bean;
    private final int status;

    public DownloadFinishEvent(StoreOnlineBean bean, int status) {
        this.bean = bean;
        this.status = status;
    }

    public StoreOnlineBean getBean() {
        return bean;
    }

    public int getStatus() {
        return status;
    }

    /** Marks the event as handled by a subscriber; no other subscriber of the app looks at it. */
    public void consume() {
    }

    public String getPackageName() {
        return bean != null ? bean.getPkgName() : null;
    }
}
