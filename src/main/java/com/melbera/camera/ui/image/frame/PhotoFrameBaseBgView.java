/*
 * Layout that can draw a rectangular outline, in the accent colour by default, over its whole
 * area. onLayout records the view's bounds, and onDraw strokes a rectangle of that width and
 * height only after a layout has happened and while show is true. setShow and setColor change the
 * flag or the paint colour and schedule a redraw.
 */
package com.melbera.camera.ui.image.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.util.ViewUtils;

public class PhotoFrameBaseBgView extends RelativeLayout {

    private float borderWidth;
    private RectF bounds;
    private Paint borderPaint;
    /**
     * Keeps onDraw from reading bounds before the first layout sets it.
     */
    private boolean hasLayout = false;

    private boolean show = false;


    public PhotoFrameBaseBgView(Context context) {
        super(context);
    }

    public PhotoFrameBaseBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // A ViewGroup skips onDraw by default; clearing that flag lets the outline be drawn.
        setWillNotDraw(false);
        borderWidth = getResources().getDimensionPixelSize(R.dimen.animation_textview_border_width);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.accent_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) {
            RectF b = ViewUtils.getBounds(this);
            // When the bounds have not changed, the stored values are left as they are.
            if (hasLayout && b.equals(bounds))
                return;
            bounds = b;
            hasLayout = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!hasLayout) return;
        if (!show)
            return;

        // The stroke is centred on the rectangle's edges, so only its inner half falls inside the
        // view.
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), borderPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setColor(int color){
        borderPaint.setColor(color);
        // postInvalidate can be called from any thread; the redraw then runs on the UI thread.
        postInvalidate();
    }

    public void setShow(boolean show) {
        this.show = show;
        postInvalidate();
    }
}
