// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.graphics.PointF;

/** Bulges a circle of the image: radius, scale and centre in 0..1 image units. */
public class EnLargerFilter extends GPUImageFilter {
    private final float radius;
    private final float scale;
    private final PointF center;

    public EnLargerFilter(float radius, float scale, PointF center) {
        this.radius = radius;
        this.scale = scale;
        this.center = center;
    }
}
