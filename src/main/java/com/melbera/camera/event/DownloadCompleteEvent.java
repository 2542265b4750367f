package com.melbera.camera.event;

/**
 * Posted when the download of the module pkgName has completed.
 */
public class DownloadCompleteEvent {
    private final String pkgName;

    public DownloadCompleteEvent(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
