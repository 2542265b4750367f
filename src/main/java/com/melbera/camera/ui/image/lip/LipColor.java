/*
 * A lip swatch is either resource-based, holding a resource id and its mode with color 0, or
 * color-based, holding a color and its mode with resourceId -1; the mode of the kind not used is
 * null.
 */
package com.melbera.camera.ui.image.lip;

import com.melbera.camera.image.collage.templet.BaseTemplet;

public class LipColor extends BaseTemplet {

    private int resourceId;
    private OverlyingMode resourceMode;

    private OverlyingMode colorMode;

    public LipColor(int drawableId, OverlyingMode resourceMode) {
        super(drawableId);
        this.resourceId = drawableId;
        this.resourceMode = resourceMode;
        // color is inherited from BaseTemplet; 0 is the marker HairColorAdapter checks to log the
        // resource id instead of a color.
        this.color = 0;
        this.colorMode = null;
    }

    public LipColor(int drawableId, int color, OverlyingMode colorMode) {
        super(drawableId);
        this.color = color;
        this.colorMode = colorMode;
        this.resourceId = -1;
        this.resourceMode = null;
    }

    public int getColor() {
        return color;
    }

    public OverlyingMode getColorMode() {
        return colorMode;
    }

    public int getResourceId() {
        return resourceId;
    }

    public OverlyingMode getResourceMode() {
        return resourceMode;
    }
}
