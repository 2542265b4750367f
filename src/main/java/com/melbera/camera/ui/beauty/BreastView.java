package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Body enlarge: a tap picks the point, the slider sets how much the area around it is enlarged
 * (0 leaves the photo as it was). Each change starts again from the photo the tool opened with.
 */
public class BreastView extends BigEyesView {
    private float pointX = -1, pointY = -1;

    public BreastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
    }

    @Override
    protected float radius() {
        return Math.min(originalBitmap.getWidth(), originalBitmap.getHeight()) * 0.3f;
    }

    @Override
    protected void onTouchPoint(float x, float y) {
        pointX = x;
        pointY = y;
        apply();
    }

    private void apply() {
        if (originalBitmap == null || pointX < 0) {
            return;
        }
        curBitmap = progress == 0 ? originalBitmap : enlarge(originalBitmap, pointX, pointY, radius(), 0.6f * progress / 100f);
        setImageBitmap(curBitmap);
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        apply();
    }

    @Override
    public void reset() {
        pointX = pointY = -1;
        progress = 0;
        super.reset();
    }
}
