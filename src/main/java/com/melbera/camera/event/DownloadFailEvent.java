package com.melbera.camera.event;

/**
 * Posted when the download of the module pkgName has failed.
 */
public class DownloadFailEvent {
    private final String pkgName;

    public DownloadFailEvent(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
