// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

/** Blends the image with one colour; the colour's alpha is the strength. */
public class GPUImageColorColorBlendFilter extends GPUImageFilter {
    private final float[] color;

    public GPUImageColorColorBlendFilter(float[] color) {
        this.color = color;
    }
}
