// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

import android.graphics.PointF;

/** Two bulges at once (one per eye): radius, scale and centre of each. */
public class TwinEnLargerFilter extends GPUImageFilter {
    private final EnLargerFilter first;
    private final EnLargerFilter second;

    public TwinEnLargerFilter(float radius1, float scale1, PointF center1, float radius2, float scale2, PointF center2) {
        first = new EnLargerFilter(radius1, scale1, center1);
        second = new EnLargerFilter(radius2, scale2, center2);
    }
}
