/*
 * Gives an ImageView pinch zoom, drag panning and tap callbacks by keeping three matrices: a fit
 * of the picture into the view, a user transform on top, and their product, which is pushed to the
 * view after every change. Touches go from onTouch to a scale detector and a gesture detector;
 * their callbacks edit the user matrix and call apply, which also reports the new picture
 * rectangle. update rebuilds the fit and drops the user transform; it runs on each size change of
 * the view, each scale type change and each setZoomable call.
 */
package com.melbera.camera.ui.image.photoview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture is fitted into the view (the base matrix), and
 * pinches, drags and rotations change a second matrix on top of it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, PhotoView {

    public interface OnMatrixChangeListener {
        /** rect: the displayed picture in view coordinates. */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x, y: the tap as a fraction (0..1) of the picture's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * The picture-to-view fit; only update changes it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Pinch, pan and rotation applied after the fit, in view coordinates; identity means no zoom,
     * so getScale reads 1 then.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Rebuilt by apply as the fit followed by suppMatrix; it is the matrix the view and
     * getDisplayRect use.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Bounds on getScale, the user zoom on top of the fit, not on the shown scale; midScale is
     * only stored and returned here.
     */
    private float minScale = 1f, midScale = 1.75f, maxScale = 3f;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private boolean scrollEnabled = true;
    private boolean allowParentInterceptOnEdge = true;
    private OnMatrixChangeListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float target = getScale() * factor;
                        // A step that would leave minScale..maxScale is dropped whole, not
                        // clamped: at 2.9 a factor of 1.1 targets 3.19, above 3, so nothing
                        // changes and the zoom stops short of the maximum.
                        if (zoomable && target >= minScale && target <= maxScale) {
                            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            apply();
                        }
                        // True marks the event handled, so the detector measures the next factor
                        // from this span instead of accumulating it, even when the step was
                        // dropped.
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy run from the current point back to the previous one, so the matrix
                // moves by their negatives to follow the finger; while a pinch runs, finger
                // movement does not also pan.
                if (scrollEnabled && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // A tap inside the shown picture reaches the photo listener as fractions: with the
                // picture at left 100 and 400 wide, a tap at x 300 gives 0.5. The view listener
                // gets raw view coordinates only when the photo listener is absent or the tap
                // misses the picture.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                // The result comes from the double-tap listener alone, false when none is set.
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        // The fit depends on the view's size, so a new size fits the picture again.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Only a new width or height refits; a move at the same size keeps the zoom.
                if (r - l != oldR - oldL || b - t != oldB - oldT) {
                    update();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a picture or with zoom off the events are not consumed, so the view's own touch
        // handling gets them.
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (v.getParent() != null) {
            // With the default true the parent may still intercept the gesture; false keeps the
            // rest of the gesture with this view.
            v.getParent().requestDisallowInterceptTouchEvent(!allowParentInterceptOnEdge);
        }
        return true;
    }

    /** Fits the picture into the view again and drops the zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // Padding shrinks the target size only; the target stays at 0,0 because ImageView shifts
        // its drawing by the padding before applying the image matrix.
        int viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // A view not yet laid out, or a drawable with no intrinsic size such as a colour, leaves
        // the fit as identity; apply still runs, so any old zoom is dropped.
        if (drawable != null && viewW > 0 && viewH > 0 && drawable.getIntrinsicWidth() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewW, viewH);
            // FIT_XY stretches to fill the view; every other type fits the whole picture in
            // proportion and centres it: a 2000x1000 picture in a 1000x1000 view is scaled by 0.5
            // to 1000x500 and moved down 250.
            baseMatrix.setRectToRect(src, dst, scaleType == ImageView.ScaleType.FIT_XY
                    ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after the fit, so its pivots, such as a pinch focus, are
        // in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        // ImageView draws with this matrix only while its own scale type is MATRIX.
        imageView.setImageMatrix(drawMatrix);
        RectF rect = getDisplayRect();
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(drawMatrix);
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the matrix's first column is the scale even under rotation: rotated 90
        // degrees at scale 2, MSCALE_X is 0 and MSKEW_Y is 2, giving 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getScale() {
        // The user zoom alone: 1 right after update, whatever the fit.
        return scaleOf(suppMatrix);
    }

    public float getBaseScale() {
        // The fit factor, 0.5 in the example in update.
        return scaleOf(baseMatrix);
    }

    public void setScale(float scale) {
        // Scales by the ratio to the current zoom about the view centre: going from 1.5 to 3 gives
        // a factor of 2; minScale and maxScale are not checked here.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        apply();
    }

    public void setRotationTo(float degrees) {
        // setRotate replaces the whole user matrix, so zoom and pan are dropped and the rotation
        // pivots on the view's top-left corner.
        suppMatrix.setRotate(degrees % 360);
        apply();
    }

    public void setRotationBy(float degrees) {
        // postRotate turns about the view origin, not its centre, on top of any zoom and pan
        // already there.
        suppMatrix.postRotate(degrees % 360);
        apply();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public void setMediumScale(float midScale) {
        this.midScale = midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is ignored, and so is the type already set, which keeps the current zoom instead
        // of refitting.
        if (scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Refits on every call, so turning zoom on or off drops the current zoom and pan.
        update();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        // Zoom steps here jump to their scale without an animation, so there is no duration to set.
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /** What the view shows now, as a bitmap of the view's size. */
    public Bitmap getVisibleRectangleBitmap() {
        // Before layout the view has no size, and null is returned.
        if (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the whole view, background and padding included, with its current matrix.
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Drops the tap listeners, which hold on to the view's owners. */
    public void onDetachedFromWindow() {
        // Nothing here calls this on its own; the owning view has to. The matrix-change listener
        // is kept.
        photoTapListener = null;
        viewTapListener = null;
        longClickListener = null;
        doubleTapListener = null;
    }
}
