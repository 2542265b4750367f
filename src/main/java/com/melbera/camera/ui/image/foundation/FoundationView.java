/*
 * Lets the user paint foundation onto an image with one finger, and pan or pinch-zoom it with two.
 * onDraw maps the view corners through the image matrix into imageBounds. onTouchEvent uses those
 * bounds to turn screen touches into view coordinates that extend a smoothed Path. Each frame
 * redraws baseBitmap plus the live path into drawCanvas, then draws bottomBitmap, maskBitmap and a
 * brush cursor through currentMatrix. Finished strokes are pushed to strokeHistory with a copy of
 * their paint, and the new count goes to the listener. The bitmaps, canvases, paints and path must
 * be set before the view is touched.
 */
package com.melbera.camera.ui.image.foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.melbera.camera.ui.image.hair.ColorSelectListener;
import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;
import com.melbera.camera.ui.image.hair.HairOverlay;
import com.melbera.camera.ui.image.hair.SeekBarChangeListener;

import java.util.Stack;

public class FoundationView extends AppCompatImageView implements SeekBarChangeListener {

    /**
     * Brush diameter in view pixels divided by totalScale; strokePaint's width is this value
     * further divided by baseScale.
     */
    private float brushSize;

    /**
     * Drawn as the cursor circle's radius after halving; set to 1.25 times the brush size in
     * pixels.
     */
    private float brushRadius;

    private float cursorSize;
    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;

    private Canvas cacheCanvas;

    private Bitmap baseBitmap;

    private Bitmap bottomBitmap;

    private Canvas drawCanvas;

    /**
     * Each committed stroke keeps its own copy of strokePaint, so later brush-size changes don't
     * alter saved strokes.
     */
    private Stack<HairOverlay> strokeHistory = new Stack<>();

    private Path path;

    /**
     * True from ACTION_DOWN until a second finger lands or the finger lifts; the cursor is drawn
     * and a stroke committed only while it is set.
     */
    boolean drawing = false;

    private boolean distanceMode = false;

    private Paint bitmapPaint;
    private Paint centerPaint;
    private Paint cursorPaint;
    private Paint outerRingPaint;
    private Paint strokePaint;
    private Paint maskPaint;

    private boolean create;


    boolean touched = false;

    /**
     * Left, top, right and bottom of the view rectangle after mapping through the image matrix,
     * refreshed on every onDraw.
     */
    private float[] imageBounds = new float[4];

    float touchX = 0;
    float touchY = 0;

    private float touchOffset;
    /**
     * Extra per-axis gap between finger and brush in distance mode, 5dp by default.
     */
    private float distanceTouchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

    Matrix currentMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    private Matrix fitMatrix = new Matrix();


    /**
     * 0 means single-finger painting, 2 a pinch, and 3 ignores moves after one pinch finger lifts
     * until ACTION_UP resets it to 0.
     */
    int mode = 0;

    PointF lastMidPoint = new PointF();

    /**
     * Finger spacing when the pinch began; the live scale is the current spacing divided by this.
     */
    float startDistance = 1;

    /**
     * Scale of the current pinch relative to its start, folded into totalScale when a finger
     * lifts.
     */
    float pendingScale = 1f;

    /**
     * Accumulated zoom, held between 0.5 and 15.
     */
    private float totalScale = 1f;

    private ColorSelectListener strokeListener;

    private float lastX;

    private float lastY;

    private boolean pathChanged = false;

    /**
     * Set only once the current path gains a segment, so a tap without movement is never pushed to
     * strokeHistory.
     */
    private boolean strokePending;

    private boolean paintingEnabled = true;

    private boolean suppressDraw;

    /**
     * Bitmap-to-view fit scale from onLayout; stroke width is divided by it so strokes are sized
     * in bitmap pixels.
     */
    private float baseScale = 1f;

    public FoundationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts fitted; the first touch switches to MATRIX scaling.
        this.setScaleType(ScaleType.FIT_CENTER);
        this.setCreate(false);
        this.strokePending = false;
        this.suppressDraw = false;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are recomputed before the early return, so touch mapping stays current even while
        // the overlay is hidden.
        imageBounds[0] = 0;
        imageBounds[1] = 0;
        imageBounds[2] = getWidth();
        imageBounds[3] = getHeight();

        getImageMatrix().mapPoints(imageBounds);

        if (!getCreate() || suppressDraw) {
            return;
        }

        // Every return below restores to this count, so the layer is always balanced.
        int layer = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        if (maskBitmap != null && touched) {
            // Clearing first and redrawing baseBitmap plus the whole path each frame keeps earlier
            // frames of the same path from piling up.
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
            drawCanvas.drawPath(path, strokePaint);

            canvas.drawBitmap(bottomBitmap, currentMatrix, bitmapPaint);
            canvas.drawBitmap(maskBitmap, currentMatrix, maskPaint);

            // The cursor is drawn only while a finger is painting.
            if (!drawing) {
                canvas.restoreToCount(layer);
                return;
            }

            if (!paintingEnabled) {
                canvas.restoreToCount(layer);
                return;
            }

            // In distance mode a dot marks the finger, and the brush ring sits up-left by
            // touchOffset/2 + distanceTouchWidth on each axis, the same point onTouchEvent paints
            // at; the outer ring is 2px wider.
            if (distanceMode) {
                canvas.drawCircle(touchX, touchY, cursorSize / 2, centerPaint);

                canvas.drawCircle(touchX - touchOffset / 2 - distanceTouchWidth,
                        touchY - touchOffset / 2 - distanceTouchWidth, brushRadius / 2, cursorPaint);
                canvas.drawCircle(touchX - touchOffset / 2 - distanceTouchWidth,
                        touchY - touchOffset / 2 - distanceTouchWidth, brushRadius / 2 + 2, outerRingPaint);
                canvas.restoreToCount(layer);
                return;
            } else {
                canvas.drawCircle(touchX, touchY, brushRadius / 2, cursorPaint);
            }
        }
        canvas.restoreToCount(layer);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) return;

        // 当尺寸变化自适应动态计算缩放比例
        if (sourceBitmap == null) {
            baseScale = 1;
        } else {
            float viewWidth = getWidth();
            float viewHeight = getHeight();

            float bitmapWidth = sourceBitmap.getWidth();
            float bitmapHeight = sourceBitmap.getHeight();

            float scaleWidth = viewWidth / bitmapWidth;
            float scaleHeight = viewHeight / bitmapHeight;

            float bitmapRatio = bitmapWidth / bitmapHeight;
            float viewRatio = viewWidth / viewHeight;

            // Picks the limiting side so the whole bitmap fits: a 2000x1000 bitmap (ratio 2) in a
            // 1000x1000 view (ratio 1) gives baseScale 1000/2000 = 0.5.
            if (bitmapRatio > viewRatio) {
                baseScale = scaleWidth;
            } else {
                baseScale = scaleHeight;
            }

            // Reapplies the current brush size so the stroke width uses the new baseScale.
            setBrushSize(brushSize);
            updateFitMatrix();
        }
    }

    private void updateFitMatrix() {
        fitMatrix.reset();
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Maps the bitmap rectangle into the view, centered and scaled uniformly like baseScale.
        fitMatrix.setRectToRect(
                new RectF(0, 0, bitmapWidth, bitmapHeight),
                new RectF(0, 0, viewWidth, viewHeight),
                Matrix.ScaleToFit.CENTER
        );

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ImageView honors setImageMatrix at the end of this method only under MATRIX scaling.
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }

        touched = true;
        Matrix imageMatrix = getImageMatrix();
        currentMatrix.set(imageMatrix);
        float x;
        float y;
        if (distanceMode) {
            // the brush point sits diagonally up-left of the finger
            touchX = event.getX();
            touchY = event.getY();

            // Shifts the paint point up-left of the finger, then normalizes into unzoomed view
            // coordinates; with touchOffset 40 and distanceTouchWidth 10, the point moves 30px
            // left and up.
            x = (touchX - touchOffset / 2 - distanceTouchWidth - imageBounds[0]) / (imageBounds[2] - imageBounds[0]) * getWidth();
            y = (touchY - touchOffset / 2 - distanceTouchWidth - imageBounds[1]) / (imageBounds[3] - imageBounds[1]) * getHeight();
        } else {
            touchX = event.getX();
            touchY = event.getY();
            // Undoes the zoom: with bounds 0..2W on a view of width W, a touch at W maps to x =
            // W/2.
            x = (touchX - imageBounds[0]) / (imageBounds[2] - imageBounds[0]) * getWidth();
            y = (touchY - imageBounds[1]) / (imageBounds[3] - imageBounds[1]) * getHeight();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:

                savedMatrix.set(currentMatrix);
                drawing = true;
                strokePending = false;
                lastX = x;
                lastY = y;
                path.moveTo(x, y);
                invalidate();

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Commits the stroke drawn so far before the second finger takes over, then starts
                // a fresh path.
                if (drawing && paintingEnabled && strokePending) {
                    strokeHistory.push(new HairOverlay(path, new Paint(strokePaint)));
                    notifyStrokeCount(strokeHistory.size());
                    strokePending = false;
                }
                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                cacheCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
                path = new Path();

                // The pinch measures spacing and midpoint from the first two pointers, and starts
                // from the matrix as it is now.
                if (event.getPointerCount() >= 2){
                    startDistance = getFingerSpacing(event);
                    drawing = false;
                    savedMatrix.set(currentMatrix);
                    computeMidpoint(lastMidPoint, event);
                    mode = 2;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:

                // A stroke is committed only if it gained a segment; the final path is baked into
                // drawCanvas before the path is replaced.
                if (drawing && paintingEnabled && strokePending) {
                    strokeHistory.push(new HairOverlay(path, new Paint(strokePaint)));
                    notifyStrokeCount(strokeHistory.size());
                    strokePending = false;
                }
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
                drawCanvas.drawPath(path, strokePaint);

                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                cacheCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
                path = new Path();
                mode = 0;
                drawing = false;

                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Folds the pinch into totalScale and shrinks the brush to match: brushSize 20
                // with pendingScale 2 becomes 10, and totalScale 1 becomes 2.
                setBrushSize(brushSize / pendingScale);
                totalScale *= pendingScale;
                if (totalScale > 15f) totalScale = 15f;
                if (totalScale < 0.5f) totalScale = 0.5f;
                pendingScale = 1f;
                // Mode 3 stops the finger still down from painting until it lifts.
                mode = 3;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == 1 || mode == 2) {

                    // Starts again from the matrix saved at pinch start, so translation and scale
                    // are measured from the gesture's start rather than compounded on each event.
                    currentMatrix.set(savedMatrix);
                    PointF point = new PointF();
                    if (event.getPointerCount() >= 2){

                        computeMidpoint(point, event);
                        currentMatrix.postTranslate(point.x - lastMidPoint.x, point.y - lastMidPoint.y);
                        float currentDistance = getFingerSpacing(event);

                        // Spacing under 5px is skipped so the scale isn't computed from a
                        // near-zero distance.
                        if (currentDistance > 5f) {
                            float scale = currentDistance / startDistance;

                            if (totalScale > 15f || totalScale < 0.5f) {
                            } else {
                                // Clamps this gesture so totalScale * scale stays within 0.5..15;
                                // with totalScale 10 and scale 2, scale becomes 15/10 = 1.5.
                                if (totalScale * scale > 15f) {
                                    scale = 15f / totalScale;
                                } else if (totalScale * scale < 0.5f) {
                                    scale = 0.5f / totalScale;
                                }
                                currentMatrix.postScale(scale, scale, lastMidPoint.x, lastMidPoint.y);
                                pendingScale = scale;
                            }
                        }
                    }

                } else if (mode != 3) {

                    if (paintingEnabled) {
                        // A previous point at 0 on either axis is treated as no previous point, so
                        // no segment is added.
                        if (lastX != 0 && lastY != 0) {
                            float dx = Math.abs(x - lastX);
                            float dy = Math.abs(y - lastY);
                            // Extends only after at least 4px on an axis; quadTo uses the last
                            // point as control and the midpoint as end, which smooths the curve.
                            if (dx >= 4 || dy >= 4) {

                                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                                lastX = x;
                                lastY = y;
                                pathChanged = true;
                                strokePending = true;
                            }
                        }
                        invalidate();
                    }
                }
                break;
        }
        // Applied on every event; outside a pinch this is the matrix already shown.
        setImageMatrix(currentMatrix);

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = false;

        try {
            // Any exception thrown during dispatch is swallowed and the event is reported as not
            // handled.
            result = super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Needs at least two pointers; both callers check the pointer count first.
     */
    private float getFingerSpacing(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidpoint(PointF point, MotionEvent event) {

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void setDistanceTouch(boolean distance) {
        this.distanceMode = distance;
    }

    private void setBrushSize(float size) {
        this.brushSize = size;

        if (null == strokePaint) return;

        // The blur radius is a quarter of the brush size, so the stroke edge softens in proportion
        // to its width.
        strokePaint.setStrokeWidth(brushSize / baseScale);
        strokePaint.setMaskFilter(new BlurMaskFilter(brushSize / 4, BlurMaskFilter.Blur.NORMAL));
    }

    public void setBrushProgress(int progress) {
        // Maps progress 0..100 to 1..24dp; progress 50 gives 12.5dp, which is 25px at density 2,
        // so brushSize is 25 / totalScale.
        float realSize = (progress / 100f) * 23f + 1f;
        float brush = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, realSize, getResources().getDisplayMetrics());
        setBrushSize(brush / totalScale);
        this.brushRadius = brush + (brush / 4);
        // Each axis shift is touchOffset/2 = (brushRadius/2 + cursorSize/2)/√2, so the ring and
        // dot centers lie one sum of radii apart diagonally, before the distanceTouchWidth gap.
        this.touchOffset = (brushRadius / 2 + cursorSize / 2) * (float) Math.sqrt(2);
    }

    public void setDistanceTouchWidth(int width){
        // The gap is 5dp plus the given number of dp.
        distanceTouchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 + width, getResources().getDisplayMetrics());
    }

    public void setPaintingEnable(boolean enable){
        paintingEnabled = enable;
    }

    public boolean getCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;

    }

    @Override
    public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
        setBrushProgress(progress);

    }

    @Override
    public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {

        // If the user grabs the size slider after drawing, the unfinished path is dropped and the
        // cache is restored from the mask.
        if (pathChanged) {
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            cacheCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            path.reset();

            pathChanged = false;
        }

    }

    @Override
    public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {

    }

    public void setStrokeChangeListener(ColorSelectListener listener) {

        this.strokeListener = listener;
    }

    private void notifyStrokeCount(int count){
        // Reports the history size after each push; with no listener set, nothing happens.
        if (null != strokeListener){
            strokeListener.onSelected(count);
        }
    }
}
