/*
 * Extends SeekBar with a number over the thumb, custom track drawables and a listener type that
 * receives this class. onDraw lets SeekBar draw the track and thumb, then centres the progress
 * number, with an optional background, on the thumb's x position. The two track setters keep their
 * drawables and rebuild the progress drawable only once both are set. The listener overload wraps
 * a CustomNumSeekBarListener in a plain OnSeekBarChangeListener.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * A 0..100 seek bar that reports to a CustomNumSeekBarListener and, unless told not to, shows its
 * number over the thumb.
 */
public class CustomNumSeekBar extends SeekBar {
    private boolean showText = true;
    private Drawable numBackground;
    /**
     * The filled part and the track behind it; each stays unused until the other is set as well.
     */
    private Drawable progressFill, progressTrack;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.WHITE);
    }

    public void setShowText(boolean show) {
        showText = show;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void setDefaultColorStyle(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setNumBgTumb(Drawable drawable) {
        numBackground = drawable;
        invalidate();
    }

    /** The filled part of the track. */
    public void setProgressTumb(Drawable drawable) {
        progressFill = drawable;
        updateTrack();
    }

    /** The track behind the filled part. */
    public void setProgressBgTumb(Drawable drawable) {
        progressTrack = drawable;
        updateTrack();
    }

    /**
     * SeekBar finds its layers by the ids set below. The fill is wrapped in a ClipDrawable, whose
     * level SeekBar sets from the progress, so only the part from the start edge up to the thumb
     * shows.
     */
    private void updateTrack() {
        if (progressFill != null && progressTrack != null) {
            LayerDrawable layers = new LayerDrawable(new Drawable[] {progressTrack,
                    new ClipDrawable(progressFill, Gravity.START, ClipDrawable.HORIZONTAL)});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.progress);
            setProgressDrawable(layers);
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showText && getThumb() != null) {
            // SeekBar draws the thumb shifted by the left padding minus the thumb offset, so the
            // same shift turns the thumb's bounds into view coordinates.
            float x = getPaddingLeft() + getThumb().getBounds().centerX() - getThumbOffset();
            float size = textPaint.getTextSize();
            if (numBackground != null) {
                // The background is twice the text size wide, centred on x, and 1.5 times the text
                // size tall from the top. Example: 12 sp at scaled density 2 is 24 px, giving a 48
                // by 36 px box and a text baseline at 26.4 px.
                numBackground.setBounds((int) (x - size), 0, (int) (x + size), (int) (size * 1.5f));
                numBackground.draw(canvas);
            }
            canvas.drawText(String.valueOf(getProgress()), x, size * 1.1f, textPaint);
        }
    }

    /**
     * This overload replaces any listener set earlier. Each callback forwards this bar, cast-free,
     * in place of the plain SeekBar, and calls the given listener, which must not be null.
     */
    public void setOnSeekBarChangeListener(final CustomNumSeekBarListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(CustomNumSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(CustomNumSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(CustomNumSeekBar.this);
            }
        });
    }
}
