package com.melbera.camera.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with a horizontal colour gradient that fades in from left to right. Once
 * gradient colours are set the text stays hidden until fadeIn reveals it.
 */
public class LinearGradientTextView extends TextView {
    /** Width of the soft edge between revealed and hidden text, as a fraction of the width. */
    private static final float EDGE = 0.2f;
    private int[] colors;
    private float progress = 1f;

    public LinearGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text runs from startColor to endColor; the part not yet revealed has hiddenColor. */
    public void setGradientColors(int startColor, int endColor, int hiddenColor) {
        colors = new int[]{startColor, endColor, hiddenColor};
        progress = 0f;
        invalidate();
    }

    /** Reveals the text over duration ms; listener (may be null) hears the animation. */
    public void fadeIn(int duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors != null && getWidth() > 0) {
            // The revealed part ends at edgeStart and blends into the hidden colour by edgeEnd.
            float revealed = progress * (1f + EDGE);
            float edgeEnd = Math.min(1f, revealed);
            float edgeStart = Math.min(1f, Math.max(0f, revealed - EDGE));
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, colors,
                    new float[]{0f, edgeStart, edgeEnd}, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
