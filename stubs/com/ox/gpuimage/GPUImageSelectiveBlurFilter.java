// Stand-in for the maker's GL renderer (com.ox.gpuimage, not served): no GL runs here; filters keep their parameters and rendering hands back the input's pixels.
package com.ox.gpuimage;

/** Blurs all but a circle around a focus point (coordinates in 0..1). */
public class GPUImageSelectiveBlurFilter extends GPUImageFilter {
    private final int width;
    private final int height;
    private float radius = 0.2f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private float excludeBlurSize = 0.1f;
    private float aspectRatio;
    private boolean pressed;
    private boolean showTipShadow;

    public GPUImageSelectiveBlurFilter(int width, int height) {
        this.width = width;
        this.height = height;
        aspectRatio = width > 0 ? (float) height / width : 1f;
    }

    public void setExcludeCircleRadius(float radius) {
        this.radius = radius;
    }

    public float getExcludeCircleRadius() {
        return radius;
    }

    /** Scales the circle; false when the result leaves 0..1 and nothing changes. */
    public boolean scaleExcludeCircle(float scale) {
        float r = radius * scale;
        if (r <= 0 || r > 1) {
            return false;
        }
        radius = r;
        return true;
    }

    public float getExcludeCircle() {
        return radius;
    }

    public float getFoucsX() {
        return focusX;
    }

    public float getFoucsY() {
        return focusY;
    }

    public void setExcludeCirclePoint(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public void setExcludeBlurSize(float size) {
        excludeBlurSize = size;
    }

    public float getExcludeBlurSize() {
        return excludeBlurSize;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setShowTIpShadow(boolean show) {
        showTipShadow = show;
    }
}
