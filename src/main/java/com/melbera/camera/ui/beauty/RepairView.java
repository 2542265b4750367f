/*
 * Removes a blemish by rebuilding the circle around a tapped point from the pixels on its border,
 * working on a copy of the bitmap passed in. Taps go through the base class, after which the undo
 * stack is trimmed to MAX_STEPS entries, and each operation count is passed on to the listener
 * together with that maximum.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Healing: a tap covers the spot under it with colours taken from the ring around it. Each
 * pixel inside the circle mixes the four ring pixels straight left, right, above and below it,
 * the nearer ones weighing more. The slider sets the spot size.
 */
public class RepairView extends BigEyesView {
    public interface OnOperationListener {
        void onOperation(int progress, int max);
    }

    private static final int MAX_STEPS = 20;
    private OnOperationListener listener;

    public RepairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 50;
    }

    @Override
    protected float radius() {
        // The radius is 2% of the shorter side at progress 0 and 12% at 100; for a 1000 by 800
        // photo at the starting progress of 50 it is 800 × 0.07 = 56 px.
        return Math.min(curBitmap.getWidth(), curBitmap.getHeight()) * (0.02f + 0.1f * progress / 100f);
    }

    @Override
    protected Bitmap applyAt(Bitmap src, float cx, float cy) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth(), h = src.getHeight();
        float r = radius();
        for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(h - 1, (int) (cy + r)); y++) {
            // half is the half-width of the circle on this row, so x0 and x1 fall one pixel
            // outside it, clamped to the bitmap; only the pixels strictly between them are
            // changed.
            float half = (float) Math.sqrt(Math.max(0, r * r - (y - cy) * (y - cy)));
            int x0 = Math.max(0, (int) (cx - half) - 1), x1 = Math.min(w - 1, (int) (cx + half) + 1);
            for (int x = x0 + 1; x < x1; x++) {
                float halfV = (float) Math.sqrt(Math.max(0, r * r - (x - cx) * (x - cx)));
                int y0 = Math.max(0, (int) (cy - halfV) - 1), y1 = Math.min(h - 1, (int) (cy + halfV) + 1);
                int[] ring = {src.getPixel(x0, y), src.getPixel(x1, y), src.getPixel(x, y0), src.getPixel(x, y1)};
                // Each weight is one over the distance to that ring pixel: a pixel 1 from the left
                // ring pixel and 3 from the right one takes weights 1 and 1/3. The vertical
                // distances are kept at least 1, since rounding or clamping at the edge can put y0
                // or y1 on this row.
                float[] weight = {1f / (x - x0), 1f / (x1 - x), 1f / Math.max(1, y - y0), 1f / Math.max(1, y1 - y)};
                float sum = 0, red = 0, g = 0, b = 0;
                for (int i = 0; i < 4; i++) {
                    sum += weight[i];
                    red += weight[i] * ((ring[i] >> 16) & 0xFF);
                    g += weight[i] * ((ring[i] >> 8) & 0xFF);
                    b += weight[i] * (ring[i] & 0xFF);
                }
                // The result is fully opaque; the ring pixels' alpha is not carried over.
                out.setPixel(x, y, 0xFF000000 | Math.round(red / sum) << 16 | Math.round(g / sum) << 8 | Math.round(b / sum));
            }
        }
        return out;
    }

    @Override
    protected void onTouchPoint(float x, float y) {
        super.onTouchPoint(x, y);
        while (undoStack.size() > MAX_STEPS) {
            undoStack.removeLast();
        }
    }

    @Override
    protected void onOperation(int count) {
        // The listener gets the count together with MAX_STEPS, e.g. 3 and 20.
        if (listener != null) {
            listener.onOperation(count, MAX_STEPS);
        }
    }

    public void setOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }
}
