/*
 * Shape image view that can paint a filled circle over its content to mark a selection. onLayout
 * stores the view's bounds shifted to the origin and derives the radius from the width minus the
 * stroke width. onDraw paints the circle, centred in those bounds, only after layout and while
 * show is true. setColor and setShow change the paint colour or the flag, then request a new
 * layout and a redraw.
 */
package com.melbera.camera.ui.image.hair;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.ui.collage.ShapeImageView;
import com.melbera.camera.util.ViewUtils;

public class CircleSelectedImageView extends ShapeImageView {
    private float strokeWidth;
    private Paint fillPaint;
    private boolean hasLayout = false;
    private RectF bounds;
    private float radius;
    private boolean show = false;

    public CircleSelectedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public CircleSelectedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Bounds are shifted so that left and top are 0, matching the canvas coordinates in
            // onDraw.
            RectF b = ViewUtils.getBounds((View) this);
            if (hasLayout && b.equals(bounds))
                return;

            bounds = b;
            bounds.offset(-bounds.left, -bounds.top);
            // The diameter is the width less one stroke width, which leaves half a stroke of
            // margin on each side. Example: a width of 100 px and a stroke width of 4 px give a
            // radius of 48 and a 2 px gap at each edge.
            radius = ((bounds.width() - strokeWidth) / 2f);
            hasLayout = true;
        }
    }

    private void initPaint() {
        setWillNotDraw(false);
        // 2 dp is converted to pixels through the application context.
        strokeWidth = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2f);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.accent_color));
        fillPaint.setStyle(Paint.Style.FILL);
        // A FILL paint ignores stroke width when drawing; the value only counts through the
        // radius.
        fillPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!hasLayout) return;

        if (!show)
            return;

        System.out.println(fillPaint.getColor());

        // Drawn after super.onDraw, so the circle covers the image.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, fillPaint);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    public void setShow(boolean show) {
        this.show = show;
        requestLayout();
        invalidate();
    }
}
