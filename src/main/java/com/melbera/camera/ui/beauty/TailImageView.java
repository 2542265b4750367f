/*
 * Stretches or squeezes a horizontal band of the photo and shows the result, with the band's edges
 * drawn as two draggable lines. setBitmap sets srcBitmap, which limitProgress and render both
 * read; every change of progress or band reruns render, which rebuilds curBitmap from srcBitmap,
 * not from the last result. While showOriginal is in effect render still rebuilds but leaves the
 * original on screen.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Taller: the band between two lines (dragged by the user; the middle third at first) is
 * stretched vertically, the rest of the photo stays. Progress 50 leaves the band as it is; each
 * step above adds 1% of the band's height, each step below takes 1% away.
 */
public class TailImageView extends ImageView {
    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private static final int NEUTRAL = 50;
    /** The photo may grow to at most 1.5 times its height. */
    private static final float MAX_GROWTH = 0.5f;
    private Bitmap srcBitmap, curBitmap;
    private float bandTop, bandBottom;
    private int progress = NEUTRAL;
    private boolean atLimit;
    private boolean showingOriginal;
    private OnProgressListener progressListener;
    private final Paint linePaint = new Paint();

    public TailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(0xFFFF409C);
        linePaint.setStrokeWidth(4);
    }

    public void setBitmap(Bitmap bitmap, boolean resetBand) {
        srcBitmap = bitmap;
        // bandBottom <= bandTop also holds before the first bitmap, when both are 0, so the band
        // then starts at the middle third; otherwise band and progress carry over to the new
        // bitmap.
        if (resetBand || bandBottom <= bandTop) {
            bandTop = bitmap.getHeight() / 3f;
            bandBottom = bitmap.getHeight() * 2 / 3f;
            progress = NEUTRAL;
        }
        render();
    }

    /** How much the band is stretched at the current progress: 1 at NEUTRAL, 0.01 more per step. */
    private float bandScale() {
        return 1f + (progress - NEUTRAL) / 100f;
    }

    private void render() {
        float band = bandBottom - bandTop;
        // Example: on a 900 px high photo with the band from 300 to 600 at progress 60, newBand is
        // round(300 × 1.1) = 330 and h is 900 − 300 + 330 = 930. The band never drops below 1 px.
        int newBand = Math.max(1, Math.round(band * bandScale()));
        int w = srcBitmap.getWidth(), top = (int) bandTop, bottom = (int) bandBottom;
        int h = srcBitmap.getHeight() - (bottom - top) + newBand;
        if (progress == NEUTRAL) {
            curBitmap = srcBitmap;
        } else {
            curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(curBitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The part above the band is copied as it is, the band is scaled into newBand rows,
            // and the part below moves down or up to follow it.
            canvas.drawBitmap(srcBitmap, new Rect(0, 0, w, top), new Rect(0, 0, w, top), paint);
            canvas.drawBitmap(srcBitmap, new Rect(0, top, w, bottom), new Rect(0, top, w, top + newBand), paint);
            canvas.drawBitmap(srcBitmap, new Rect(0, bottom, w, srcBitmap.getHeight()), new Rect(0, top + newBand, w, h), paint);
        }
        if (!showingOriginal) {
            setImageBitmap(curBitmap);
        }
    }

    /** Applies progress, kept between 0 (band at half height) and the step where the photo reaches 1.5 times its height. */
    public int limitProgress(int value) {
        float band = bandBottom - bandTop;
        // max is the step where the band's growth equals half the photo height: height 900 and
        // band 300 give 50 + 150 = 200, where the band becomes 750 px and the photo 1350 px.
        int max = NEUTRAL + (int) (srcBitmap.getHeight() * MAX_GROWTH / band * 100f);
        int lim = Math.max(0, Math.min(value, max));
        atLimit = lim != value;
        progress = lim;
        render();
        return lim;
    }

    public boolean isAtLimit() {
        return atLimit;
    }

    public boolean isChanged() {
        return progress != NEUTRAL;
    }

    public Bitmap getCurBitmap() {
        return curBitmap;
    }

    public void reset() {
        progress = NEUTRAL;
        atLimit = false;
        if (srcBitmap != null) {
            render();
        }
        if (progressListener != null) {
            progressListener.onProgress(NEUTRAL);
        }
    }

    public void showOriginal() {
        showingOriginal = true;
        setImageBitmap(srcBitmap);
    }

    public void showResult() {
        showingOriginal = false;
        setImageBitmap(curBitmap);
    }

    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /** Dragging moves the nearer band line; the band is chosen on the unstretched photo. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (srcBitmap == null) {
            return false;
        }
        float[] pt = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(pt);
        // The touch is mapped from view to bitmap coordinates through the inverse image matrix and
        // clamped to the displayed, stretched bitmap.
        float y = Math.max(0, Math.min(curBitmap.getHeight(), pt[1]));
        // A down event changes nothing, but returning true keeps the gesture's later events
        // coming, so the lines move on MOVE and UP.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            float scale = bandScale();
            float shownBottom = bandTop + (bandBottom - bandTop) * scale;
            if (Math.abs(y - bandTop) < Math.abs(y - shownBottom)) {
                bandTop = Math.min(y, bandBottom - 1);
            } else {
                // A displayed y is turned back into the unstretched photo by dividing its distance
                // from the top by the scale: with the band 300 to 600 at scale 1.1, a touch at 640
                // gives 300 + 340 / 1.1 ≈ 609. The band keeps at least 1 px and does not pass the
                // photo's bottom.
                bandBottom = Math.max(Math.min(srcBitmap.getHeight(), bandTop + (y - bandTop) / scale), bandTop + 1);
            }
            int before = progress;
            // A new band height changes the allowed maximum, so the current progress is clamped
            // again; the listener hears only when that clamp changed it.
            limitProgress(progress);
            if (progress != before && progressListener != null) {
                progressListener.onProgress(progress);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null && !showingOriginal) {
            float band = bandBottom - bandTop;
            // mapPoints takes x,y pairs, so the zeros are x values and only the mapped y values
            // place the full-width lines.
            float[] ys = {0, bandTop, 0, bandTop + band * bandScale()};
            getImageMatrix().mapPoints(ys);
            canvas.drawLine(0, ys[1], getWidth(), ys[1], linePaint);
            canvas.drawLine(0, ys[3], getWidth(), ys[3], linePaint);
        }
    }
}
