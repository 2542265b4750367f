/*
 * Horizontal seek bar drawn as a track that widens toward the right, with a filled progress shape
 * over it and a thumb whose size grows with progress. Layout builds bounds and the background
 * path, then updateProgressPath rebuilds the progress shape, the thumb oval and a larger touch
 * circle around the thumb; until the first layout nothing is drawn and progress changes only store
 * the value. A touch that starts on the thumb becomes a drag once it moves past the touch slop,
 * and a touch anywhere else jumps progress to the finger and drags from there. The listener hears
 * start of tracking, each progress change and the end of every gesture.
 */
package com.melbera.camera.ui.image.hair;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.util.TouchConfig;
import com.melbera.camera.util.ViewUtils;

public class CustomSizeSeekBar extends View {

    /**
     * The setters clamp it into 0..max.
     */
    private int progress;

    /**
     * Set to 100 in initPaints.
     */
    private int max;

    private Paint backgroundPaint;
    private Path backgroundPath;
    /**
     * The view's rectangle moved to the origin, then inset on the left and right by half the
     * seekbar height so that the touch circle fits at either end.
     */
    private RectF bounds;

    private Paint progressPaint;
    private Path progressPath;
    /**
     * The view's fixed height, forced in onMeasure, and also the diameter of the thumb touch
     * circle.
     */
    private final int seekBarHeight;

    private Paint thumbBackgroundPaint;
    /**
     * Thumb diameter at max progress; trackHeight is the track thickness and also the thumb
     * diameter at 0.
     */
    private final int thumbSize;
    private final int trackHeight;
    private RectF thumbBounds;
    /**
     * Square of side seekBarHeight centred on the thumb; used to hit-test the start of a thumb
     * drag and drawn as the thumb's background circle.
     */
    private RectF thumbTouchBounds;

    private Paint thumbPaint;

    private SeekBarChangeListener listener;

    private boolean laidOut = false;

    /**
     * Touch states: none, thumb pressed but not yet dragged, and tracking, where each move sets
     * progress.
     */
    private final int stateTrack = 2;
    private final int stateThumb = 1;
    private final int stateNone = 0;
    private int touchState = stateNone;
    /**
     * The down position, used to measure the touch slop for a thumb drag.
     */
    private float touchDownX;

    public CustomSizeSeekBar(Context context) {
        this(context, null);
    }

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        trackHeight = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 1);
        thumbSize = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 24);
        seekBarHeight = getResources().getDimensionPixelSize(R.dimen.image_edit_hair_size_seekbar);
    }

    private void initPaints() {
        setWillNotDraw(false);

        backgroundPath = new Path();
        progressPath = new Path();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.size_seek_bar_bg));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.size_seek_bar_bg_visible));

        thumbBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBackgroundPaint.setStyle(Paint.Style.FILL);
        thumbBackgroundPaint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.size_seek_bar_circle_bg));

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.size_seek_bar_circle));


        thumbTouchBounds = new RectF();
        thumbBounds = new RectF();

        max = 100;
    }

    /**
     * Rebuilds bounds and paths on each layout change; laidOut marks that bounds exist.
     */
    private void buildBackgroundPath() {
        laidOut = true;

        bounds = ViewUtils.getBounds(this);
        bounds.offset(-bounds.left, -bounds.top);
        // Example: with a width of 600 and a seekBarHeight of 48, bounds run from x 24 to x 576.
        bounds.set(bounds.left + seekBarHeight / 2, bounds.top, bounds.right - seekBarHeight / 2, bounds.bottom);
        final float x = bounds.left;
        final float y = bounds.centerY();

        // trackHeight / 2 and thumbSize / 2 are int divisions, so odd sizes round down; a 1 px
        // track gives a half of 0.
        float startX = x + trackHeight / 2;
        float startY = (y - trackHeight / 2);

        // The outline runs from the track's thickness at the left up to the full thumb diameter at
        // the right, closed by a half circle at the right end and a half-track cap at the left.
        float endX = (bounds.right - thumbSize / 2);
        float endY = (bounds.centerY() - thumbSize / 2);

        float bottomY = startY + trackHeight;

        backgroundPath.reset();
        backgroundPath.moveTo(startX, startY);
        backgroundPath.lineTo(endX, endY);
        backgroundPath.lineTo(endX, endY + thumbSize);


        // A thumbSize circle touching bounds.right, whose centre lies at endX.
        RectF ovalBounds = new RectF(bounds.right - thumbSize, bounds.centerY() - thumbSize / 2,
                bounds.right, bounds.centerY() + thumbSize / 2);
        backgroundPath.addArc(ovalBounds, -90, 180);
        backgroundPath.lineTo(startX, bottomY);
        backgroundPath.lineTo(startX, startY);

        RectF startArc = new RectF(x, y - trackHeight / 2, x + trackHeight, y + trackHeight / 2);
        backgroundPath.addArc(startArc, 270, -180);

        // Progress set before the first layout is drawn here, because the progress shape depends
        // on the new bounds.
        updateProgressPath(progress, max);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            buildBackgroundPath();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the dimension whatever the parent offers; only the width follows
        // the given spec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.image_edit_hair_size_seekbar), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!laidOut) return;

        // Painted in order from bottom to top: background, progress, touch circle, then the thumb.
        canvas.drawPath(backgroundPath, backgroundPaint);
        canvas.drawPath(progressPath, progressPaint);
        canvas.drawOval(thumbTouchBounds, thumbBackgroundPaint);
        canvas.drawOval(thumbBounds, thumbPaint);
    }

    public void setMax(int max) {
        this.max = max;
        // Only lowers progress when it exceeds the new max, and does not notify the listener.
        this.progress = Math.min(progress, this.max);
        updateProgressPath(progress, this.max);
    }

    public void setProgress(int progress) {
        // Example with max 100: 150 becomes 100 and -5 becomes 0; the listener gets fromUser
        // false.
        this.progress = Math.min(progress, max);
        this.progress = Math.max(0, this.progress);
        updateProgressPath(this.progress, max);

        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    /**
     * Inverse of the thumb-centre mapping in updateProgressPath. Example: bounds 24..576,
     * trackHeight 3 and thumbSize 72 give startX 25 and track 552 - 1 - 36 = 515; x 282.5 gives
     * 257.5 / 515 * 100 + 0.5 = 50.5, which truncates to 50. Results below 0 or above max are
     * clamped by the caller.
     */
    private int progressForX(float x) {
        final float startX = bounds.left + trackHeight / 2;
        final float track = bounds.width() - trackHeight / 2 - thumbSize / 2;
        return (int) ((x - startX) / track * max + 0.5f);
    }

    private void setProgressFromTouch(int progress) {
        // Same clamping as setProgress, but the listener gets fromUser true.
        this.progress = Math.min(progress, max);
        this.progress = Math.max(0, this.progress);
        updateProgressPath(this.progress, max);

        if (listener != null) {
            listener.onProgressChanged(this, this.progress, true);
        }
    }

    // Rebuilds the progress path and thumb bounds; needs the bounds from layout
    private void updateProgressPath(int progress, int progressMax) {
        if (!laidOut) return;

        final float track = bounds.width() - trackHeight / 2 - thumbSize / 2;
        // Between 0 and 1 because progress is clamped to 0..max.
        float percent = progress * 1f / progressMax;
        // The thumb grows linearly from trackHeight at 0 to thumbSize at max; with 3 and 72, a
        // percent of 0.5 gives 37.5.
        float denseThumbSize = percent * (thumbSize - trackHeight) + trackHeight;


        final float x = bounds.left;
        final float y = bounds.centerY();

        float startX = x + trackHeight / 2;
        float startY = (y - trackHeight / 2);

        // endX is the right edge of the thumb; the filled shape ends at its centre.
        float endX = (percent * track) + startX + denseThumbSize / 2;
        // Example: startX 25, track 515, percent 0.5 and a dense size of 37.5 give endX 25 + 257.5
        // + 18.75 = 301.25, so the thumb centre is at 282.5, the same x that progressForX maps
        // back to 50.
        float endY = (bounds.centerY() - denseThumbSize / 2);

        float bottomY = startY + trackHeight;

        progressPath.reset();
        progressPath.moveTo(startX, startY);
        progressPath.lineTo(endX - denseThumbSize / 2, endY);
        progressPath.lineTo(endX - denseThumbSize / 2, endY + denseThumbSize);

        RectF ovalBounds = new RectF(endX - denseThumbSize, bounds.centerY() - denseThumbSize / 2,
                endX, denseThumbSize / 2 + bounds.centerY());
        progressPath.addArc(ovalBounds, -90, 180);
        progressPath.lineTo(startX, bottomY);
        progressPath.lineTo(startX, startY);

        RectF startArc = new RectF(x, y - trackHeight / 2, x + trackHeight, y + trackHeight / 2);
        progressPath.addArc(startArc, 270, -180);

        // The thumb uses the same rectangle as the end arc, so it sits exactly over the end of the
        // progress shape.
        thumbBounds.set(endX - denseThumbSize, bounds.centerY() - denseThumbSize / 2,
                endX, denseThumbSize / 2 + bounds.centerY());

        float cx = thumbBounds.centerX();
        float cy = thumbBounds.centerY();

        // At max the thumb centre is at bounds.right - thumbSize / 2, and the seekBarHeight / 2
        // inset from layout leaves room for this circle at either end.
        float halfSize = seekBarHeight / 2;
        thumbTouchBounds.set(cx - halfSize, cy - halfSize, cx + halfSize, cy + halfSize);

        invalidate();
    }


    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;

        // The down event is not passed to super; returning true keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            float touchDownY = event.getY();
            // The touch point is truncated to ints before the hit test.
            if (thumbTouchBounds.contains((int) touchDownX, (int) touchDownY)) {
                // A press on the thumb leaves progress unchanged until the finger passes the slop.
                touchState = stateThumb;
            } else {
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // x is mapped along the thumb's travel to progress and rounded; values past either
                // end clamp to 0 or max.
                setProgressFromTouch(progressForX(touchDownX));
                touchState = stateTrack;
            }
            invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                if (touchState == stateThumb) {
                    // Distance is measured from the down x; once it passes the slop, progress
                    // jumps to the finger and later moves track it.
                    if (Math.abs(x - touchDownX) >= TouchConfig.TOUCH_SLOP) {
                        if (listener != null) {
                            listener.onStartTrackingTouch(this);
                        }
                        setProgressFromTouch(progressForX(x));
                        touchState = stateTrack;
                    }
                } else if (touchState == stateTrack) {
                    setProgressFromTouch(progressForX(x));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // onStopTrackingTouch fires on every up or cancel, including a thumb tap that
                // never started tracking.
                touchState = stateNone;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
            }
            // Events other than down also reach View.onTouchEvent, and its result is returned.
            handle = super.onTouchEvent(event);
        }

        return handle;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }


}
