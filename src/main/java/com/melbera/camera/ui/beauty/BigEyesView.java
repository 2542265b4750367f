/*
 * Keeps three pieces of image state: originalBitmap, the current result curBitmap, and a stack of
 * earlier results. A finger lift is mapped from view to bitmap coordinates through the inverted
 * image matrix. applyAt then makes a new enlarged copy, the old one is pushed, and the listener
 * gets the undo count. undo pops back one step, and reset returns to the original. progress only
 * sets the radius of the next tap and of the preview circle drawn at the view centre. The original
 * bitmap must be set before reset or showOriginal show anything.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Eye enlarge: each tap bulges the photo around the tapped point; the slider sets the size of the
 * circle. Every tap can be undone.
 */
public class BigEyesView extends ImageView {
    protected Bitmap originalBitmap;
    protected Bitmap curBitmap;
    protected final Deque<Bitmap> undoStack = new ArrayDeque<>();
    /**
     * The default of 20 gives a radius of 9% of the shorter side, e.g. 72 px on a 1000x800 bitmap.
     */
    protected int progress = 20;
    private boolean drawCenterCircle;
    private OperationListener operationListener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.WHITE);
    }

    /**
     * Moves the pixels inside the circle outward from its centre: a pixel at distance d takes the
     * colour from d * (1 - strength * (1 - d/r)^2), so the middle is magnified most.
     */
    public static Bitmap enlarge(Bitmap src, float cx, float cy, float radius, float strength) {
        // Works on a copy, so src is left unchanged and can serve as the undo entry.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth(), h = src.getHeight();
        // The circle's bounding box is clipped to the bitmap. left > right or top > bottom means
        // the circle lies entirely outside, and the copy is returned unchanged.
        int left = Math.max(0, (int) (cx - radius)), right = Math.min(w - 1, (int) (cx + radius));
        int top = Math.max(0, (int) (cy - radius)), bottom = Math.min(h - 1, (int) (cy + radius));
        if (left > right || top > bottom) {
            return out;
        }
        // Every sample reads from this unmodified copy of src, so pixels already moved in out are
        // never sampled again.
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx, dy = y - cy;
                // d is the distance as a fraction of the radius; points at or past the edge keep
                // their colour.
                float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (d >= 1f) {
                    continue;
                }
                // With strength 0.5, d 0.5 gives k 0.875, so a pixel at half the radius takes its
                // colour from 0.4375 of it. As d nears 1, k nears 1, so the edge joins the
                // untouched area without a seam.
                float k = 1f - strength * (1f - d) * (1f - d);
                out.setPixel(x, y, sample(in, w, h, cx + dx * k, cy + dy * k));
            }
        }
        return out;
    }

    /** The colour at (x, y) mixed from the four pixels around it. */
    private static int sample(int[] in, int w, int h, float x, float y) {
        // Clamping to w-2 and h-2 keeps x0+1 and y0+1 inside the bitmap for points at or past the
        // edge; it needs a bitmap at least 2 pixels wide and high.
        int x0 = Math.max(0, Math.min(w - 2, (int) x)), y0 = Math.max(0, Math.min(h - 2, (int) y));
        float fx = Math.max(0, Math.min(1, x - x0)), fy = Math.max(0, Math.min(1, y - y0));
        int a = in[y0 * w + x0], b = in[y0 * w + x0 + 1], c = in[(y0 + 1) * w + x0], d = in[(y0 + 1) * w + x0 + 1];
        int out = 0xFF000000;
        // Shifts 16, 8 and 0 pick red, green and blue; alpha is always set opaque.
        for (int shift = 16; shift >= 0; shift -= 8) {
            float top = ((a >> shift) & 0xFF) * (1 - fx) + ((b >> shift) & 0xFF) * fx;
            float bottom = ((c >> shift) & 0xFF) * (1 - fx) + ((d >> shift) & 0xFF) * fx;
            out |= Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return out;
    }

    /** The circle radius in bitmap pixels: 5% to 25% of the shorter side as progress goes 0..100. */
    protected float radius() {
        return Math.min(curBitmap.getWidth(), curBitmap.getHeight()) * (0.05f + 0.2f * progress / 100f);
    }

    protected Bitmap applyAt(Bitmap bitmap, float x, float y) {
        // The strength is fixed at 0.5; only the radius varies.
        return enlarge(bitmap, x, y, radius(), 0.5f);
    }

    protected void onOperation(int count) {
        if (operationListener != null) {
            operationListener.onOperation(count);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (curBitmap == null) {
            return false;
        }
        // Only the lift acts. Returning true for every event keeps the rest of the gesture coming
        // to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float[] pt = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            // The image matrix holds the FIT_CENTER scale and offset; its inverse turns a view
            // point into bitmap pixels.
            getImageMatrix().invert(inverse);
            inverse.mapPoints(pt);
            onTouchPoint(pt[0], pt[1]);
        }
        return true;
    }

    protected void onTouchPoint(float x, float y) {
        // The previous bitmap is pushed as is; enlarge always returns a new bitmap, so the stack
        // entries stay distinct.
        undoStack.push(curBitmap);
        curBitmap = applyAt(curBitmap, x, y);
        setImageBitmap(curBitmap);
        // The count passed on is the number of steps that can be undone.
        onOperation(undoStack.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCenterCircle && curBitmap != null) {
            // mapRadius scales the bitmap radius to screen pixels, so the preview circle matches
            // what the next tap will change.
            float r = getImageMatrix().mapRadius(radius());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        }
    }

    /**
     * Only the display changes; curBitmap stays, so showResult brings the edits back.
     */
    public void showOriginal() {
        setImageBitmap(originalBitmap);
    }

    public void showResult() {
        setImageBitmap(curBitmap);
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            curBitmap = undoStack.pop();
            setImageBitmap(curBitmap);
            onOperation(undoStack.size());
        }
    }

    public boolean hasUndo() {
        return !undoStack.isEmpty();
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /** clearHistory drops the undo steps of the previous picture. */
    public void setBitmap(Bitmap bitmap, boolean clearHistory) {
        // Without clearing, undo can step back to bitmaps from before this one.
        if (clearHistory) {
            undoStack.clear();
        }
        curBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void reset() {
        undoStack.clear();
        // Undo history is dropped, so undo does nothing after a reset.
        curBitmap = originalBitmap;
        setImageBitmap(curBitmap);
    }

    public Bitmap getCurBitmap() {
        return curBitmap;
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public void setDrawCenterCircle(boolean draw) {
        drawCenterCircle = draw;
        invalidate();
    }

    public void setProgress(int progress) {
        // Redraws so the preview circle shows the new size; bitmaps already changed are not
        // affected.
        this.progress = progress;
        invalidate();
    }
}
