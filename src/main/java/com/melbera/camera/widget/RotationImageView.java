/*
 * Keeps a quarter-turn count, a fine angle and a mirror flag, and after each change rebuilds the
 * shown bitmap from the source. transform() builds one matrix that mirrors, turns about the centre
 * and then shifts the result to the origin. getResultBitmap maps the source bounds through that
 * matrix to size a new bitmap and draws into it. setBitmap resets all three values, so a new photo
 * starts unturned.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo turned by 90° steps plus a fine angle, optionally mirrored; getResultBitmap
 * renders the same onto a canvas that holds the whole turned photo.
 */
public class RotationImageView extends ImageView {
    private Bitmap bitmap;
    private int quarterTurns;
    private float microRotation;
    private boolean mirrored;

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    public void setMicroRotation(float degrees) {
        microRotation = degrees;
        update();
    }

    /** degrees: a multiple of 90; -90 turns left. */
    public void rotate(int degrees) {
        // The sum is wrapped into 0..3 even when it is negative: from 0, rotate(-90) gives (0 - 1)
        // % 4 = -1, then (-1 + 4) % 4 = 3.
        quarterTurns = ((quarterTurns + degrees / 90) % 4 + 4) % 4;
        update();
    }

    public void mirror(boolean horizontal) {
        mirrored = !mirrored;
        // transform() mirrors before it turns; a flip after a turn equals the mirror before the reversed turn and tilt.
        quarterTurns = (4 - quarterTurns) % 4;
        microRotation = -microRotation;
        update();
    }

    public void reset() {
        quarterTurns = 0;
        microRotation = 0;
        mirrored = false;
        update();
    }

    private boolean isChanged() {
        return quarterTurns != 0 || microRotation != 0 || mirrored;
    }

    private Matrix transform() {
        Matrix m = new Matrix();
        if (mirrored) {
            m.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        m.postRotate(quarterTurns * 90 + microRotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(bounds);
        // Moves the top-left corner of the turned bounds to 0,0 so the drawing lands inside the
        // output bitmap.
        m.postTranslate(-bounds.left, -bounds.top);
        return m;
    }

    private void update() {
        if (bitmap != null) {
            setImageBitmap(getResultBitmap());
        }
    }

    public Bitmap getResultBitmap() {
        if (!isChanged()) {
            // With nothing to apply, the source bitmap itself is returned, not a copy.
            return bitmap;
        }
        Matrix m = transform();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(bounds);
        // Example: a 400x300 photo with one quarter turn maps to 300x400; with a 45° tilt it maps
        // to about 495x495.
        Bitmap out = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
