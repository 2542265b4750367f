package com.melbera.camera.ui.image.brush;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Smoothing brush: the strokes let through the retouched photo handed in by setEffectBitmap.
 */
public class MopiBrushView extends BrushView {
    private Bitmap effectBitmap;
    private boolean paintPressed;

    public MopiBrushView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** The effect arrives later (it is worked out in the background); painting starts then. */
    @Override
    protected void applyWhitenFilter() {
    }

    public void setEffectBitmap(Bitmap bitmap) {
        effectBitmap = bitmap;
        if (bitmap != null && getDrawable() != null) {
            Bitmap working = ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap();
            onWhitenDone(Bitmap.createScaledBitmap(bitmap, working.getWidth(), working.getHeight(), true));
        }
    }

    @Override
    protected Bitmap applyFilter(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(effectBitmap, bitmap.getWidth(), bitmap.getHeight(), true)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    /** While the paint button is held the whole photo shows the effect. */
    public void setPaintPressed(boolean pressed) {
        paintPressed = pressed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintPressed && filteredBitmap != null) {
            canvas.drawBitmap(filteredBitmap, getImageMatrix(), null);
        }
    }
}
