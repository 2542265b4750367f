package com.melbera.camera.db;

/**
 * A background pack the user has. Types: 2 a bundled drawable (resId), 3 a flat colour (color),
 * 4 a downloaded pack whose icon is a local file (localIconPath).
 */
public class BackgroundCategoryBean {
    private final String name;
    private final int type;
    private final int resId;
    private final int color;
    private final String localIconPath;
    private final String pkgName;

    public BackgroundCategoryBean(String name, int type, int resId, int color, String localIconPath, String pkgName) {
        this.name = name;
        this.type = type;
        this.resId = resId;
        this.color = color;
        this.localIconPath = localIconPath;
        this.pkgName = pkgName;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public int getColor() {
        return color;
    }

    public String getLocalIconPath() {
        return localIconPath;
    }

    public String getPkgName() {
        return pkgName;
    }
}
