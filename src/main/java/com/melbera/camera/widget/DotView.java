/*
 * Draws a circle centred in the view, filled with a colour mixed from an accent colour and light
 * grey by a ratio that DotIndicator sets as pages scroll; it starts grey.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melbera.camera.R;

public class DotView extends View {

    private int startColor;
    private int endColor;
    private int currentColor;

    /**
     * 1 gives the accent colour, 0 gives light grey.
     */
    private float ratio;

    private float viewWidth;
    private float viewHeight;
    private float radius;

    private Paint paint;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The current page's dot is the accent colour, the others light grey.
        startColor = getResources().getColor(R.color.accent_color);
        endColor = Color.LTGRAY;
        currentColor = endColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Half the shorter side, so the circle fits in a view that is not square.
        radius = (float) (Math.min(w, h) / 2.0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(currentColor);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Recomputes the colour now, so onDraw only has to set it on the paint.
        currentColor = blendColor(startColor, endColor, this.ratio);
        invalidate();
    }

    /**
     * Mixes each channel linearly and truncates, and the result is fully opaque. With light grey's
     * 204 and an accent channel of 255 at ratio 0.5, the channel becomes 229.
     */
    private int blendColor(int color1, int color2, float ratio) {
        float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
