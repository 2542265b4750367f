/*
 * Draws a button whose text and type say how an item is obtained: by a video ad or on Google Play.
 * The constructor starts it as the video ad type. startLoading runs a one-second animator that
 * stores its value in loadingFraction, and each frame invalidates the view. onDraw paints a
 * rectangle over that fraction of the width under the text. When the animator ends, the fill is
 * cleared and the caller's listener runs.
 */
package com.melbera.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melbera.camera.R;

/**
 * Rectangular action button of the detail screens. Type 1 unlocks by a video ad, type 2 gets the
 * item on Google Play. startLoading fills the button from left to right and then calls back.
 */
public class ChangeableRectButton extends TextView {
    public static final int TYPE_VIDEO_AD = 1;
    public static final int TYPE_GOOGLE_PLAY = 2;
    private static final long LOADING_DURATION = 1000;

    private int type = TYPE_VIDEO_AD;
    /**
     * A value from 0 to 1 while loading draws the fill; -1 means no fill is drawn.
     */
    private float loadingFraction = -1;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnFinishListener {
        void onFinish();
    }

    public ChangeableRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        fillPaint.setColor(0x33FFFFFF);
        // Without this call a new button would have no text, and type would keep only its field
        // default.
        setVideoADType(false);
    }

    public int getType() {
        return type;
    }

    public void setGooglePlayType() {
        type = TYPE_GOOGLE_PLAY;
        setText(R.string.store_get_on_gp);
    }

    /**
     * A module that is itself hosted on Google Play is offered as a Play item instead.
     */
    public void setVideoADType(boolean downloadOnGP) {
        if (downloadOnGP) {
            setGooglePlayType();
        } else {
            type = TYPE_VIDEO_AD;
            setText(R.string.store_watch_ad);
        }
    }

    /**
     * The text becomes the loading string and stays so until setVideoADType or setGooglePlayType
     * is called again.
     */
    public void startLoading(final OnFinishListener listener) {
        setText(R.string.store_loading);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LOADING_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to -1 before the listener runs clears the fill, even when the listener
                // changes the button.
                loadingFraction = -1;
                invalidate();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before super.onDraw so the text lies on top. Example: width 300 at
        // fraction 0.5 fills x from 0 to 150.
        if (loadingFraction >= 0) {
            canvas.drawRect(0, 0, getWidth() * loadingFraction, getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}
