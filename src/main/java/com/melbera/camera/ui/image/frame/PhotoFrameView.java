/*
 * ImageView that draws its image with bitmap filtering and anti-aliasing, and hides itself while
 * pressed. draw installs the filter on the canvas before the normal drawing, and onTouchEvent sets
 * GONE on ACTION_DOWN and VISIBLE again on ACTION_UP or ACTION_CANCEL, so whatever lies beneath
 * shows while the finger is down. setSrcImage keeps the bitmap of a BitmapDrawable in srcBitmap.
 */
package com.melbera.camera.ui.image.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoFrameView extends ImageView {
    private Bitmap srcBitmap;
    private PaintFlagsDrawFilter drawFilter;

    public PhotoFrameView(Context context) {
        this(context, null);
    }

    public PhotoFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        // The filter is created only here; the one-argument constructor reaches it through this
        // one, but a view built directly with the three-argument constructor keeps a null filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    }

    public PhotoFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSrcImage(Drawable drawable) {
        // Drawables that are not BitmapDrawable are ignored, and the earlier bitmap is kept.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (srcBitmap == null || srcBitmap != bitmap) {
                srcBitmap = bitmap;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int action = event.getAction();
        // The down event is consumed without reaching super; returning true claims the rest of the
        // gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            setVisibility(View.GONE);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setVisibility(View.VISIBLE);
            result = super.onTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // The filter must be set before super.draw so that the image is drawn with it.
        canvas.setDrawFilter(drawFilter);
        super.draw(canvas);
    }
}
