/*
 * Paints a black rounded rectangle with corner radius 60 and a grey shadow offset 20 px right and
 * down, blurred with radius 25. The rectangle is 20 px smaller than the measured size on each
 * axis, which leaves room inside the view for the offset shadow.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

    private Paint shadowPaint = new Paint();

    public ShadowView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowPaint.setColor(Color.BLACK);

        // 阴影需要软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置阴影的相关属性
        shadowPaint.setShadowLayer(25, 20, 20, Color.GRAY);
        // 设置阴影区域的矩形
        RectF shadowRect = new RectF(0, 0, getMeasuredWidth()-20, getMeasuredHeight()-20);
        // 绘制阴影区域
        canvas.drawRoundRect(shadowRect, 60, 60, shadowPaint);
    }

}
