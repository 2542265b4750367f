package com.melbera.camera.event;

/**
 * Posted when the download of the module pkgName has started.
 */
public class DownloadStartEvent {
    private final String pkgName;

    public DownloadStartEvent(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
