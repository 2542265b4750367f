/*
 * Builds the blush palette as a new list on each call, with one makeup item per entry of COLORS in
 * the same order, each set to soft-light blending.
 */
package com.melbera.camera.ui.image.brush;

import com.melbera.camera.ui.image.lip.OverlyingMode;
import com.melbera.camera.ui.makeup.item.MakeupItem;

import java.util.ArrayList;

/**
 * The blush palette.
 */
public class BrushColorSource {
    private static final int[] COLORS = {0x4dff8a8a, 0x4dff6f91, 0x40f25c54, 0x4de8917a, 0x40d9577a, 0x33c2185b};

    public static ArrayList<MakeupItem> getColors() {
        ArrayList<MakeupItem> items = new ArrayList<>();
        for (int color : COLORS) {
            items.add(new BlushColorItem(color, OverlyingMode.SOFT_LIGHT));
        }
        return items;
    }
}
