/*
 * Masks the ImageView's normal drawing with a shape drawable stretched over the whole view; with
 * no shape it draws as a plain ImageView.
 */
package com.melbera.camera.ui.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is cut to a shape drawable (e.g. a rounded rectangle): only the pixels
 * the shape covers are shown.
 */
public class ShapeImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shape;

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // DST_IN keeps the pixels already drawn only where the shape drawn through this paint has
        // alpha, in proportion to it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** 0 shows the whole image. */
    public void setShapeResouce(int resId) {
        shape = resId == 0 ? null : getContext().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        // The image goes into its own layer; the shape goes into a second layer carrying
        // maskPaint, and restoreToCount merges that layer into the image layer through DST_IN
        // before the masked image reaches the canvas.
        int image = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        canvas.restoreToCount(image);
    }
}
