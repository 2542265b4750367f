package com.melbera.camera.image.emoji;

import android.content.res.Resources;

/** A sticker pack on the device: its name and its icon among the pack's resources. */
public class Sticker {
    private final String name;
    private final Resources resources;
    private final int iconResId;

    public Sticker(String name, Resources resources, int iconResId) {
        this.name = name;
        this.resources = resources;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public Resources getResources() {
        return resources;
    }

    public int getIconResId() {
        return iconResId;
    }
}
