/*
 * Draws download progress as an outlined ring with a pie-shaped fill inside it. setProgress clamps
 * the value to 0..100 and redraws. onDraw reuses one RectF, first for the ring and then, shrunk,
 * for the pie.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melbera.camera.R;

/**
 * Download progress as a circle that fills clockwise from the top, 0 to 100.
 */
public class CircleFillProgressView extends View {
    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.accent_color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        ringPaint.setColor(color);
        fillPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by its width keeps the ring
        // inside the view. Example: density 2 gives a 4 px stroke, the ring inset by 4 and the pie
        // by a further 6 on each side, leaving a gap.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        bounds.inset(inset * 1.5f, inset * 1.5f);
        // The pie starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90
        // degree sweep.
        canvas.drawArc(bounds, -90, 360f * progress / 100, true, fillPaint);
    }
}
