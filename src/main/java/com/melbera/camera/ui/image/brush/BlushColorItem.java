package com.melbera.camera.ui.image.brush;

import com.melbera.camera.image.collage.templet.BaseTemplet;
import com.melbera.camera.ui.image.lip.OverlyingMode;

/**
 * A blush shade: an #AARRGGBB colour (alpha is the strength) and its blend mode.
 */
public class BlushColorItem extends BaseTemplet {
    private final OverlyingMode blendMode;

    public BlushColorItem(int color, OverlyingMode blendMode) {
        super(-1);
        this.color = color;
        this.blendMode = blendMode;
    }

    public OverlyingMode getBlendMode() {
        return blendMode;
    }
}
