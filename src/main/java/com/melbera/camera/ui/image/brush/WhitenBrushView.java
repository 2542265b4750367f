/*
 * Brush view whose effect layer is a brightened copy of the photo. brighten makes that copy;
 * applyWhitenFilter runs the view's own bitmap through it and passes the result to onWhitenDone;
 * applyFilter does the same for any other bitmap BrushView asks for. Holding the paint button
 * draws the whole copy over the photo.
 */
package com.melbera.camera.ui.image.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Glow brush: the strokes let through a brightened copy of the photo (colours scaled up by 12%
 * and lifted by 24 levels).
 */
public class WhitenBrushView extends BrushView {
    private boolean paintPressed;

    public WhitenBrushView(Context context, AttributeSet set) {
        super(context, set);
    }

    static Bitmap brighten(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // Each colour channel becomes c * 1.12 + 24 and alpha is kept. A channel of 100 becomes
        // 136, while 220 would give 270.4 and is clamped to 255.
        ColorMatrix matrix = new ColorMatrix(new float[] {
                1.12f, 0, 0, 0, 24,
                0, 1.12f, 0, 0, 24,
                0, 0, 1.12f, 0, 24,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    @Override
    protected void applyWhitenFilter() {
        // The view's drawable must be a BitmapDrawable, or this cast throws.
        Bitmap working = ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap();
        onWhitenDone(brighten(working));
    }

    @Override
    protected Bitmap applyFilter(Bitmap bitmap) {
        return brighten(bitmap);
    }

    /** While the paint button is held the whole photo shows the effect. */
    public void setPaintPressed(boolean pressed) {
        paintPressed = pressed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn with the image matrix, so it lines up with the photo as it is
        // shown.
        if (paintPressed && filteredBitmap != null) {
            canvas.drawBitmap(filteredBitmap, getImageMatrix(), null);
        }
    }
}
