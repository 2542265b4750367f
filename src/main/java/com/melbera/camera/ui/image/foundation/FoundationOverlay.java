/*
 * Holds one foundation preset: a resource id passed to BaseTemplet, an overlay color stored in the
 * inherited color field, a blend mode, and a base color.
 */
package com.melbera.camera.ui.image.foundation;

import com.melbera.camera.image.collage.templet.BaseTemplet;
import com.melbera.camera.ui.image.lip.OverlyingMode;

public class FoundationOverlay extends BaseTemplet {
    private OverlyingMode blendMode;
    public int baseColor;

    public FoundationOverlay(int resId, int color, OverlyingMode blendMode, int baseColor) {
        super(resId);
        this.color = color;
        this.blendMode = blendMode;
        this.baseColor = baseColor;
    }

    public int getOverlayColor() {
        return color;
    }

    public OverlyingMode getBlendMode() {
        return blendMode;
    }
}
