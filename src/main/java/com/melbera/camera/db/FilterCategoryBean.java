package com.melbera.camera.db;

/**
 * A filter pack the user has: its name, its icon (a bundled resource, or a URL when the id is 0)
 * and the package it was downloaded as.
 */
public class FilterCategoryBean {
    private final String name;
    private final int iconResId;
    private final String iconUrl;
    private final String pkgName;

    public FilterCategoryBean(String name, int iconResId, String iconUrl, String pkgName) {
        this.name = name;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
        this.pkgName = pkgName;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPkgName() {
        return pkgName;
    }
}
