/*
 * Template that pairs a BaseTemplet id with a single colour int, read back through getColor.
 */
package com.melbera.camera.ui.image.hair;

import com.melbera.camera.image.collage.templet.BaseTemplet;

public class ColorTemplet extends BaseTemplet {
    private int color;


    public ColorTemplet(int id, int color) {
        super(id);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
