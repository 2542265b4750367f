/*
 * Shows an image and then, while enabled, strokes a dashed white outline around the canvas clip
 * bounds on every draw; the outline is on by default and is redrawn after each size change.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ox.component.utils.DisplayUtils;

public class DashedImageView extends ImageView {

    private Paint boundPaint;
    private boolean showBoundEnabled = true;

    public DashedImageView(Context context) {
        super(context);
        initPaint();
    }

    public DashedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBoundEnabled) {
            // The stroke is centred on the clip-bound edges, so the part that falls outside the
            // clip is cut off.
            canvas.drawRect(canvas.getClipBounds(), boundPaint);
        }
    }

    /**
     * Only stores the flag; the outline appears or disappears at the next redraw, since nothing
     * here calls invalidate.
     */
    public void setShowBoundEnable(boolean showBoundEnable) {
        showBoundEnabled = showBoundEnable;
    }

    private void initPaint() {
        // Lets onDraw run so the outline is painted.
        setWillNotDraw(false);
        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes and gaps of 8 px each, with the pattern starting 1 px in.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 8}, 1);
        boundPaint.setAntiAlias(true);
        boundPaint.setColor(Color.parseColor("#ffffffff"));
        boundPaint.setPathEffect(pathEffect);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        postInvalidate();
    }
}
