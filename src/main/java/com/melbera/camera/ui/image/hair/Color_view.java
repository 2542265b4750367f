/*
 * Lets the user brush a colour tint onto a photo. A half-size copy of the bitmap is shown, a GPU
 * filter group tints a copy of it in the background, and finger strokes reveal that tint only
 * where painted. Strokes are drawn in bitmap coordinates with a clearing paint into paintBitmap,
 * which is a copy of the image. onDraw then knocks paintBitmap out of the tint with DST_OUT, so
 * colour shows only where paintBitmap is transparent. pathBitmap holds committed strokes, and undo
 * and redo rebuild it by replaying saved overlays. Two fingers pan and zoom the image matrix
 * within 0.5x to 15x. initBitmap must run before touch, draw or export, because they use the
 * bitmaps, canvases and paints it creates.
 */
package com.melbera.camera.ui.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageGrayLightFilter;
import com.ox.gpuimage.GPUImageSoftLightColorBlendFilter;
import com.melbera.camera.ui.image.edit.SliTab;
import com.melbera.camera.ui.makeup.listener.BeanSelectListener;
import com.melbera.camera.ui.makeup.listener.MakeupCallback;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Implements the slider, seek bar and makeup callbacks, so brush size changes, undo, redo and
 * reset from the editing panel arrive here.
 */
public class Color_view extends ImageView implements SliTab.SeekBarListener, SeekBarChangeListener, MakeupCallback {

    /**
     * Set when a move actually extends the current path. ACTION_UP and a second pointer commit a
     * stroke to history only when it is true, so a plain tap adds no undo entry.
     */
    private boolean strokeChanged    = false;

    /**
     * Upper bound for the side of the square inset. initSelection also caps it by the base
     * bitmap's width and height.
     */
    private static final float maxSelectionSize = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 120.0f);

    private ColorSelectListener strokeChangeListener;

    private Paint strokePaint;
    private Path strokePath;
    private Canvas strokeCanvas;

    /**
     * The overlay list being built for one history entry; commitStroke replaces it with a fresh
     * list around each push.
     */
    private ArrayList<HairOverlay> currentStrokes = new ArrayList<>();
    /**
     * Refilled as a copy of undoStack on every commit, so it is longer than undoStack only after
     * undos, which is the condition redo checks.
     */
    private Stack<ArrayList<HairOverlay>> redoStack;
    /**
     * One entry per committed stroke, oldest first; replaying it in order over baseBitmap
     * recreates pathBitmap.
     */
    private Stack<ArrayList<HairOverlay>> undoStack;

    private Paint bitmapPaint;
    /**
     * baseBitmap is the untouched half-size image, used as the filter input and as the starting
     * point when history is replayed. resultBitmap is the tinted version delivered by the filter.
     * sourceBitmap is the full-size input, kept only for export.
     */
    private Bitmap baseBitmap;
    private Bitmap resultBitmap;
    private Bitmap sourceBitmap;

    /**
     * drawMatrix is the image matrix used to draw the overlay bitmaps. savedMatrix is its value at
     * gesture start, so each pinch move is applied from the same base instead of compounding.
     * initialMatrix is the fit-center matrix that resetState returns to.
     */
    private Matrix drawMatrix;
    private Matrix savedMatrix;
    private Matrix initialMatrix;

    /**
     * circlePaint and outlineStrokePaint draw the brush ring white with a black outer ring.
     * fillPaint marks the finger in offset mode, and borderPaint frames the inset. maskPaint keeps
     * a source only where the target is opaque, and eraserPaint removes target pixels wherever its
     * source is opaque.
     */
    private Paint circlePaint;
    private Paint maskPaint;
    private Paint outlineStrokePaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint eraserPaint;

    /**
     * True from ACTION_DOWN until ACTION_UP or a second pointer; the brush ring and inset are
     * drawn only while it is true.
     */
    private boolean drawing ;
    /**
     * Stays false until the first filter result is posted, and onDraw shows no overlay until then.
     */
    private boolean created;

    private BeanSelectListener operationListener;
    /**
     * The image copy with all committed strokes applied; paintBitmap is rebuilt from it plus the
     * live path on each frame.
     */
    private Bitmap pathBitmap;

    public Color_view(Context context) {
        this(context, null);
    }

    /**
     * Only the matrices, history stacks and center-preview paints are set up here; bitmaps,
     * canvases and stroke paints come from initBitmap.
     */
    public Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        redoStack = new Stack<>();
        undoStack = new Stack<>();
        drawing   = false;
        drawMatrix = new Matrix();
        savedMatrix = new Matrix();
        initialMatrix = new Matrix();
        // The image starts fitted and centered; the first touch switches to MATRIX so pinches can
        // move it.
        setScaleType(ScaleType.FIT_CENTER);
        setCreate(false);
        strokeChanged   = false;
        overlayHidden   = false;
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2.0f));
        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(Color.parseColor("#33000000"));


    }

    private Paint circleFillPaint;
    private Paint circleStrokePaint;

    /**
     * Restarts editing on a new image, with the initial tint given as an ARGB int. The working
     * bitmaps are half the source's size, so a 2000x1500 input gives 1000x750 copies.
     */
    public void initBitmap(Bitmap bitmap, int color) {
        resetState();
        sourceBitmap = bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        setImageBitmap(scaled);
        // The brush starts at 12.5dp. The ring is 1.25 times that, the inner dot a third of the
        // ring, and offsetDistance the diagonal from finger to ring. At density 2 that is a 25px
        // brush, a 31.25px ring, a dot of about 10.4px and an offset of (15.6 + 5.2) * 1.414,
        // about 29.5px.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5F, getResources().getDisplayMetrics());
        brushDiameter = brushSize + brushSize / 4.0F;
        innerRadius = brushDiameter / 3.0F;
        offsetDistance = (brushDiameter / 2.0F + innerRadius / 2.0F) * (float) Math.sqrt(2.0D);

        try {
            // Three mutable copies: baseBitmap stays unpainted, paintBitmap is what onDraw knocks
            // out of the tint, and pathBitmap stores committed strokes.
            baseBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
            paintBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
            pathBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
            // strokeCanvas writes into paintBitmap and bitmapCanvas into pathBitmap; the touch,
            // undo and redo code relies on this pairing.
            strokeCanvas = new Canvas(paintBitmap);
            bitmapCanvas = new Canvas(pathBitmap);
            if (strokePath == null) {
                strokePath = new Path();
            } else {
                strokePath.reset();
            }
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            // The path lives in bitmap coordinates, so the width is divided by displayScale to
            // look brushSize wide on screen at the fitted zoom.
            strokePaint.setStrokeWidth(brushSize / displayScale);
            strokePaint.setDither(true);
            strokePaint.setMaskFilter(new BlurMaskFilter(brushSize / 4.0F, BlurMaskFilter.Blur.NORMAL));
            strokePaint.setColor(Color.RED);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setPathEffect(new CornerPathEffect(10));
            // CLEAR makes the path erase paintBitmap's pixels, and those transparent spots are
            // where the tint shows through in onDraw.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            if (maskPaint == null) {
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // SRC_IN keeps the drawn bitmap only where the target already has alpha;
            // getResultBitmap uses it to cut the source image down to the unpainted areas.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskPaint.setDither(true);
            maskPaint.setFilterBitmap(true);
            if (circlePaint == null) {
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(1.0F);
            circlePaint.setDither(true);
            circlePaint.setStrokeJoin(Paint.Join.ROUND);
            circlePaint.setColor(Color.WHITE);
            if (outlineStrokePaint == null) {
                outlineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            outlineStrokePaint.setStyle(Paint.Style.STROKE);
            outlineStrokePaint.setStrokeWidth(1.0F);
            outlineStrokePaint.setDither(true);
            outlineStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            outlineStrokePaint.setColor(Color.BLACK);
            if (fillPaint == null) {
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(1.0F);
            fillPaint.setDither(true);
            fillPaint.setStrokeJoin(Paint.Join.ROUND);
            fillPaint.setColor(Color.RED);
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            // The frame stroke is centered on the inset outline, so a width of twice margin covers
            // margin on each side.
            borderPaint.setStrokeWidth(margin * 2);
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            bitmapPaint.setDither(true);
            bitmapPaint.setFilterBitmap(true);
            drawMatrix.set(getImageMatrix());
            if (eraserPaint == null) {
                eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // DST_OUT erases the target wherever paintBitmap is opaque, which hides the tint over
            // every unpainted area.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int alpha = Color.alpha(color);
            // Components are stored as 0..1 floats for the filter: 255 becomes 1.0 and 128 about
            // 0.502.
            brushColor[0] = red / 255.0F;
            brushColor[1] = green / 255.0F;
            brushColor[2] = blue / 255.0F;
            brushColor[3] = alpha / 255.0F;

            // Painting stays off until the tint arrives, because onDraw draws resultBitmap.
            setPaintingEnable(false);
            applyColorFilter(baseBitmap, brushColor, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap filtered) {
                    postResult(filtered);
                }

                public void postResult(final Bitmap filtered) {
                    // The fields used by onDraw are changed on the UI thread through post, and
                    // only then is painting switched back on.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setCreate(true);
                            resultBitmap = filtered;
                            setPaintingEnable(true);
                            invalidate();
                        }
                    });
                }
            });
        } catch (Throwable e) { }
    }

    /**
     * Screen-space sizes of the brush ring, inner dot and finger offset; unlike brushSize they are
     * not divided by totalScale.
     */
    private float brushDiameter;
    private float innerRadius;
    private float offsetDistance;
    /**
     * View center, refreshed on every draw, where the brush preview appears while the size slider
     * is held.
     */
    private int   halfWidth;

    private int   halfHeight;

    private Canvas bitmapCanvas;

    /**
     * Minimum movement, in bitmap pixels on either axis, before a move adds a curve segment.
     */
    private static final float dragThreshold = 4.0F;
    /**
     * When true, the painted point sits up and to the left of the finger so it stays visible under
     * the hand.
     */
    private boolean cursorOffsetEnabled;

    /**
     * Gap between the inset and the view edges, and half the inset border's stroke width.
     */
    private int margin = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2.0f);

    /**
     * Screen positions of the points (0,0) and (view width, view height) in drawable space under
     * the current image matrix, as left, top, right, bottom; onTouchEvent inverts the matrix with
     * them.
     */
    private float[] imageBoundsPoints = new float[4];

    /**
     * Set by the first touch; the overlay bitmaps are drawn only after that.
     */
    boolean touched = false;

    float touchX = 0.0F;
    float touchY = 0.0F;
    /**
     * Extra diagonal gap between finger and brush in offset mode, 5dp by default.
     */
    private float touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
            getResources().getDisplayMetrics());

    /**
     * 0 while painting or idle, 2 during a two-finger gesture, 3 after one finger of that gesture
     * lifts; ACTION_UP resets it to 0.
     */
    int touchMode = 0;
    /**
     * Midpoint and distance of the two pointers when the pinch started; every move is measured
     * against them.
     */
    PointF midPoint = new PointF();
    float startSpacing = 1.0F;
    /**
     * Ratio of the current pinch, folded into totalScale when a pointer lifts; totalScale is the
     * zoom so far, kept within 0.5 to 15.
     */
    float pinchScale = 1.0F;
    private float totalScale = 1.0F;

    /**
     * Stroke width in view pixels at the fitted zoom; the slider sets it already divided by the
     * zoom.
     */
    private float brushSize;
    /**
     * True once a move has added to the path; the slider handlers use it to commit the visible
     * state before the width changes.
     */
    private boolean hasPendingStroke = false;

    /**
     * False while a filter runs, and then moves add nothing and ACTION_UP commits nothing.
     */
    private boolean paintingEnabled = true;

    /**
     * Square inset in view coordinates, kept at the top left or top right.
     */
    private RectF selectionRect = new RectF();
    private boolean selecting = false;
    private boolean selectionAtRight = true;
    /**
     * Square of the inset's size around the touch, shifted onto the image; its content is what the
     * inset shows.
     */
    private RectF dragRect = new RectF();
    /**
     * imageBounds is the fitted image area inside imageRect, the view rectangle from ViewUtils;
     * baseRect is the base bitmap's size.
     */
    private RectF imageBounds;
    private RectF baseRect;
    private RectF imageRect;
    /**
     * Cleared by resetState, so the next layout sets up the inset for the new image.
     */
    private boolean rectInitialized;

    private float selectionSize;

    /**
     * Tint colour as red, green, blue and alpha, each in 0..1.
     */
    private float[] brushColor = new float[4];

    /**
     * Fit-center scale from base bitmap to view, 1 until a bitmap exists.
     */
    private float displayScale = 1.0F;

    /**
     * Draws the ImageView image, then, in a separate layer, the tint masked by paintBitmap, the
     * brush ring and, during touch, the inset. The layer makes DST_OUT erase only the tint and not
     * the photo that super.onDraw drew underneath.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        halfWidth = getWidth() / 2;
        halfHeight = getHeight() / 2;
        imageBoundsPoints[0] = 0.0F;
        imageBoundsPoints[1] = 0.0F;
        imageBoundsPoints[2] = getWidth();
        imageBoundsPoints[3] = getHeight();
        // Maps the view's corner points through the current image matrix; onTouchEvent uses the
        // result to turn touches into bitmap coordinates.
        getImageMatrix().mapPoints(imageBoundsPoints);
        if (isCreated() && !overlayHidden) {
            int count = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(),
                    (Paint) null, Canvas.ALL_SAVE_FLAG);

            if (paintBitmap != null && touched) {
                // paintBitmap is rebuilt every frame from the committed strokes plus the live
                // path, so an unfinished stroke shows without being stored.
                strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                strokeCanvas.drawBitmap(pathBitmap, 0.0F, 0.0F, null);
                strokeCanvas.drawPath(strokePath, strokePaint);
                // The tint is drawn first, then paintBitmap with DST_OUT, so the tint survives
                // only where strokes cleared paintBitmap.
                canvas.drawBitmap(resultBitmap, drawMatrix, bitmapPaint);
                canvas.drawBitmap(paintBitmap, drawMatrix, eraserPaint);

                // Outside an active paint gesture the frame ends here, with no ring and no inset.
                if (!drawing || !paintingEnabled) {
                    canvas.restoreToCount(count);
                    return;
                }
                // Offset mode draws a small dot under the finger and the ring up and to the left
                // of it, at the same point onTouchEvent paints.
                if (cursorOffsetEnabled) {
                    canvas.drawCircle(touchX, touchY, innerRadius / 2.0F, fillPaint);
                    canvas.drawCircle(touchX - offsetDistance / 2.0F - touchWidth, touchY - offsetDistance / 2.0F -
                            touchWidth, brushDiameter / 2.0F, circlePaint);
                    canvas.drawCircle(touchX - offsetDistance / 2.0F - touchWidth, touchY - offsetDistance / 2.0F -
                            touchWidth, brushDiameter / 2.0F + 2.0F, outlineStrokePaint);
                    canvas.restoreToCount(count);
                    return;
                }
                canvas.drawCircle(touchX, touchY, brushDiameter / 2.0F, circlePaint);
            }
            // The touch is clamped into the view rectangle so the inset tests and dragRect work on
            // points inside it.
            float touchXClamped = Math.max(imageRect.left, touchX);
            touchXClamped = Math.min(imageRect.right, touchXClamped);
            float touchYClamped = Math.max(imageRect.top, touchY);
            touchYClamped = Math.min(imageRect.bottom, touchYClamped);
            // Preview of the brush size at the view center while the slider is held.
            if (drawCenterCircle) {
                drawCursor(canvas, halfWidth, halfHeight);
            }
            // Magnified view of the area under the finger, moved to the other corner when covered
            if (selecting) {
                int save = canvas.save();
                // When the finger reaches the inset, the inset jumps to the other top corner,
                // margin pixels from the edges. For a 1080 wide view, a 240 inset and a margin of
                // 4, the right position spans 836 to 1076.
                if (selectionRect.contains(touchXClamped, touchYClamped)) {
                    if (selectionAtRight) {
                        selectionAtRight = false;
                        selectionRect.set(imageRect.width() - selectionSize, 0.0F, imageRect.width(), selectionSize);
                        selectionRect.offset(-margin, margin);
                    } else {
                        selectionAtRight = true;
                        selectionRect.set(0.0F, 0.0F, selectionSize, selectionSize);
                        selectionRect.offset(margin, margin);
                    }
                }
                // The clip is widened by margin on each side so the border drawn later fits inside
                // it.
                canvas.clipRect(selectionRect.left - margin, selectionRect.top - margin,
                        selectionRect.right + margin, selectionRect.bottom + margin);
                float half = selectionSize / 2.0F;
                dragRect.set(touchXClamped - half, touchYClamped - half,
                        touchXClamped + half, touchYClamped + half);

                // Moves dragRect back inside the fitted image, measured from imageRect's origin.
                // With the image's left edge at local 0, a touch at x 10 and a 240 inset,
                // dragRect.left is -110, so offsetX is 110 and the square spans 0 to 240.
                float offsetX = 0.0F;
                float offsetY = 0.0F;
                if (dragRect.left < imageBounds.left - imageRect.left) {
                    offsetX = imageBounds.left - dragRect.left - imageRect.left;
                } else if (dragRect.right > imageBounds.right - imageRect.left) {
                    offsetX = imageBounds.right - dragRect.right - imageRect.left;
                }
                if (dragRect.top < imageBounds.top - imageRect.top) {
                    offsetY = imageBounds.top - dragRect.top - imageRect.top;
                } else if (dragRect.bottom > imageBounds.bottom - imageRect.top) {
                    offsetY = imageBounds.bottom - dragRect.bottom - imageRect.top;
                }
                dragRect.offset(offsetX, offsetY);
                int saveCount = canvas.save();
                // Translating by the inset corner minus the dragRect corner puts dragRect's top
                // left on the inset's top left. The photo and overlay are then drawn again at the
                // same scale, and only the clipped part shows.
                canvas.translate(-dragRect.left + selectionRect.left,
                        -dragRect.top + selectionRect.top);
                super.onDraw(canvas);
                int layerSaveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(),
                        (Paint) null, Canvas.ALL_SAVE_FLAG);
                // Same overlay steps as above, repeated for the inset copy.
                if (paintBitmap != null && touched) {
                    strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    strokeCanvas.drawBitmap(pathBitmap, 0.0F, 0.0F, null);
                    strokeCanvas.drawPath(strokePath, strokePaint);
                    canvas.drawBitmap(resultBitmap, drawMatrix, bitmapPaint);
                    canvas.drawBitmap(paintBitmap, drawMatrix, eraserPaint);

                    if (!drawing || !paintingEnabled) {
                        return;
                    }
                    if (cursorOffsetEnabled) {
                        canvas.drawCircle(touchX, touchY, innerRadius / 2.0F, fillPaint);
                        canvas.drawCircle(touchX - offsetDistance / 2.0F - touchWidth, touchY - offsetDistance / 2.0F -
                                touchWidth, brushDiameter / 2.0F, circlePaint);
                        canvas.drawCircle(touchX - offsetDistance / 2.0F - touchWidth, touchY - offsetDistance / 2.0F -
                                touchWidth, brushDiameter / 2.0F + 2.0F, outlineStrokePaint);
                        return;
                    }
                    canvas.drawCircle(touchX, touchY, brushDiameter / 2.0F, circlePaint);
                }

                canvas.restoreToCount(layerSaveCount);
                canvas.restoreToCount(saveCount);
                // The border is drawn after both restores, so it is not shifted by the
                // translation.
                canvas.drawRect(selectionRect.left - margin, selectionRect.top - margin,
                        selectionRect.right + margin, selectionRect.bottom + margin, borderPaint);
                canvas.restoreToCount(save);
            }
            canvas.restoreToCount(count);
        }
    }

    /**
     * Draws the brush preview at the given point: a translucent fill and a white outline at the
     * current ring size.
     */
    private void drawCursor(Canvas canvas, float centerX, float centerY) {
        canvas.drawCircle(centerX, centerY, brushDiameter / 2.0F, circleFillPaint);
        canvas.drawCircle(centerX, centerY, brushDiameter / 2.0F, circleStrokePaint);
    }

    /**
     * Set while the brush size slider is held; onSliderDown and onSliderUp toggle it.
     */
    private boolean drawCenterCircle;

    /**
     * Recomputes the display scale on size changes or before the inset is set up; the inset is
     * then placed once per image.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !rectInitialized) {
            updateDisplayScale();
        }
        // The magnifier geometry is set on the first layout after each initBitmap.
        if (!rectInitialized && baseBitmap != null && !baseBitmap.isRecycled()) {
            RectF rect = ViewUtils.getViewRect((View) this);
            initSelection(rect);
        }
    }

    /**
     * Computes the fit-center scale from base bitmap to view, letting the tighter axis decide. A
     * 540x960 base in a 1080x1440 view: 0.5625 is not above 0.75, so the height decides and
     * displayScale is 1440 / 960 = 1.5.
     */
    private void updateDisplayScale() {
        if (baseBitmap == null) {
            displayScale = 1.0F;
        } else {
            float bitmapWidth = getWidth();
            float bitmapHeight = getHeight();
            float baseWidth = baseBitmap.getWidth();
            float baseHeight = baseBitmap.getHeight();
            if (baseWidth / baseHeight > bitmapWidth / bitmapHeight) {
                displayScale = bitmapWidth / baseWidth;
            } else {
                displayScale = bitmapHeight / baseHeight;
            }
            // Reapplied so strokePaint's width follows the new scale.
            setBrushSize(brushSize);
            updateDrawMatrix();
        }
    }

    /**
     * Builds into initialMatrix the centered fit from base bitmap bounds to view bounds;
     * resetState restores the image matrix to it.
     */
    private void updateDrawMatrix() {
        initialMatrix.reset();
        float baseWidth = baseBitmap.getWidth();
        float baseHeight = baseBitmap.getHeight();
        float bitmapWidth = getWidth();
        float bitmapHeight = getHeight();
        RectF src = new RectF(0.0F, 0.0F, baseWidth, baseHeight);
        RectF dst = new RectF(0.0F, 0.0F, bitmapWidth, bitmapHeight);
        initialMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Stores a copy of the current path and paint as one history entry. Copies are needed because
     * the path is replaced and the paint is changed later. The redo stack becomes a copy of the
     * undo stack, so undone entries are dropped and redo has nothing to add until the next undo.
     */
    private void commitStroke() {
        currentStrokes = new ArrayList<>();
        currentStrokes.add(new HairOverlay(new Path(strokePath), new Paint(strokePaint)));
        undoStack.push(currentStrokes);
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
        redoStack.clear();
        redoStack.addAll(undoStack);
        currentStrokes = new ArrayList<>();
        notifyHistoryChanged(undoStack.size());
        notifyOperationChanged();
    }

    private void addQuadSegment(float startX, float startY, float endX, float endY) {
        // The control point is the start point and the path ends at the given end point. From
        // last (10,10) to current (30,10), the caller passes (20,10), so the curve bends at
        // (10,10) and ends at (20,10).
        strokePath.quadTo(startX, startY, endX, endY);
    }

    /**
     * Handles one-finger painting and two-finger pan and zoom. Each event first maps the touch
     * from screen to bitmap coordinates, then the action decides whether to extend the path,
     * commit it or move the image matrix; the matrix is applied at the end of every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selecting = true;
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
        touched = true;
        Matrix matrix = getImageMatrix();
        drawMatrix.set(matrix);
        float x;
        float y;
        // Map the touch point from the displayed image area into view coordinates of the bitmap
        if (cursorOffsetEnabled) {
            touchX = event.getX();
            // Inverts the image matrix on each axis using the two mapped corners. With
            // imageBoundsPoints[0] = 100, [2] = 1100 and a width of 1000, a touch at 600 gives x =
            // 500 / 1000 * 1000 = 500. Offset mode first moves the point up and left by
            // offsetDistance / 2 + touchWidth.
            x = (touchX - offsetDistance / 2.0F - touchWidth - imageBoundsPoints[0])
                    / (imageBoundsPoints[2] - imageBoundsPoints[0]) * getWidth();
            touchY = event.getY();
            y = (touchY - offsetDistance / 2.0F - touchWidth - imageBoundsPoints[1])
                    / (imageBoundsPoints[3] - imageBoundsPoints[1]) * getHeight();
        } else {
            touchX = event.getX();
            x = (touchX - imageBoundsPoints[0])
                    / (imageBoundsPoints[2] - imageBoundsPoints[0]) * getWidth();
            touchY = event.getY();
            y = (touchY - imageBoundsPoints[1])
                    / (imageBoundsPoints[3] - imageBoundsPoints[1]) * getHeight();
        }
        float distanceX;
        float distanceY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(drawMatrix);
                drawing = true;
                strokeChanged = false;
                lastX = x;
                lastY = y;
                strokePath.moveTo(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (drawing && paintingEnabled && strokeChanged) {
                    commitStroke();
                    strokeChanged = false;
                }
                // Renders the final path into paintBitmap and copies that into pathBitmap, making
                // the stroke part of the committed picture. The fresh Path leaves the stored
                // overlay with its own copy.
                strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                strokeCanvas.drawBitmap(pathBitmap, 0.0F, 0.0F, null);
                strokeCanvas.drawPath(strokePath, strokePaint);
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
                strokePath = new Path();
                touchMode = 0;
                drawing = false;
                invalidate();
                break;
            // A second finger ends the stroke in progress as ACTION_UP would, then records the
            // pinch start.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (drawing && paintingEnabled && strokeChanged) {
                    commitStroke();
                    strokeChanged = false;
                }
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
                strokePath = new Path();
                if (event.getPointerCount() >= 2) {
                    startSpacing = getPointerSpacing(event);
                    drawing = false;
                    savedMatrix.set(drawMatrix);
                    getPointerMidpoint(midPoint, event);
                    touchMode = 2;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The brush shrinks by the pinch ratio so strokes keep their screen width at the
                // new zoom; a 20 brush after a 2x pinch becomes 10. totalScale takes the ratio and
                // is clamped.
                setBrushSize(brushSize / pinchScale);
                totalScale *= pinchScale;
                if (totalScale > 15.0F) {
                    totalScale = 15.0F;
                } else if (totalScale < 0.5F) {
                    totalScale = 0.5F;
                }
                pinchScale = 1.0F;
                touchMode = 3;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode != 1 && touchMode != 2) {
                    // After a pinch, moves of the remaining finger are ignored until all fingers
                    // lift and ACTION_UP resets the mode.
                    if (touchMode == 3 || !paintingEnabled) {
                        break;
                    }
                    // A segment is added only when the last point's coordinates are both nonzero
                    // and the finger moved at least dragThreshold on one axis. Ending each curve
                    // at the midpoint of the last and current points smooths the line.
                    if (lastX != 0.0F && lastY != 0.0F) {
                        distanceX = Math.abs(x - lastX);
                        distanceY = Math.abs(y - lastY);
                        if (distanceX >= dragThreshold || distanceY >= dragThreshold) {
                            float endX = (lastX + x) / 2.0F;
                            float endY = (lastY + y) / 2.0F;
                            addQuadSegment(lastX, lastY, endX, endY);
                            lastX = x;
                            lastY = y;
                            hasPendingStroke = true;
                            strokeChanged = true;
                        }
                    }
                    invalidate();
                    break;
                }

                // Each move starts from the matrix saved at pinch start, so translation and scale
                // come from the gesture's total change, not summed steps.
                drawMatrix.set(savedMatrix);
                PointF currentMidpoint = new PointF();
                if (event.getPointerCount() >= 2) {
                    getPointerMidpoint(currentMidpoint, event);
                    drawMatrix.postTranslate(currentMidpoint.x - midPoint.x,
                            currentMidpoint.y - midPoint.y);
                    float currentSpacing = getPointerSpacing(event);
                    // Spacings of 5px or less are skipped, so no ratio is taken from fingers that
                    // are nearly touching.
                    if (currentSpacing > 5.0F) {
                        float relativeScale = currentSpacing / startSpacing;
                        // The step is trimmed so totalScale times it stays within 0.5 to 15: with
                        // totalScale 10 and a ratio of 2, the ratio becomes 1.5.
                        if (totalScale <= 15.0F && totalScale >= 0.5F) {
                            if (totalScale * relativeScale > 15.0F) {
                                relativeScale = 15.0F / totalScale;
                            } else if (totalScale * relativeScale < 0.5F) {
                                relativeScale = 0.5F / totalScale;
                            }
                            drawMatrix.postScale(relativeScale, relativeScale,
                                    midPoint.x, midPoint.y);
                            pinchScale = relativeScale;
                        }
                    }
                }
        }

        setImageMatrix(drawMatrix);
        return true;
    }

    private float lastX;
    private float lastY;

    /**
     * Any exception from normal dispatch is caught, and the event is then reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(event);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Distance between the first two pointers.
     */
    private float getPointerSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (dx * dx + dy * dy));
    }

    /**
     * Midpoint of the first two pointers, written into the given point.
     */
    private void getPointerMidpoint(PointF point, MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2.0F;
        float midY = (event.getY(0) + event.getY(1)) / 2.0F;
        point.set(midX, midY);
    }

    private Bitmap paintBitmap;
    private boolean overlayHidden;

    /**
     * With useFilter true, tints the full-size source again and restores the original pixels over
     * unpainted areas. This needs at least one undo entry and returns null otherwise or on any
     * failure. With false, draws paintBitmap over resultBitmap at the working size.
     */
    public Bitmap getResultBitmap(boolean useFilter) {
        Bitmap bitmap = null;
        if (useFilter) {
            if (hasUndoHistory()) {
                bitmap = GPUImage.getBitmapForFilter(sourceBitmap, createColorFilter(brushColor));
                try {
                    // paintBitmap is half the source's size, so a 2000 wide source over a 1000
                    // wide paintBitmap gives 2.0; only the width ratio is used, for both axes.
                    float scaleX = (float) bitmap.getWidth() / (float) paintBitmap.getWidth();
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.setScale(scaleX, scaleX);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, bitmapPaint);
                    canvas.save();

                    // The mask starts as the scaled paintBitmap, and SRC_IN then keeps source
                    // pixels only where it is opaque, the unpainted area. That result is drawn
                    // over the tint.
                    Bitmap maskedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(maskedBitmap);
                    maskCanvas.drawBitmap(paintBitmap, scaleMatrix, bitmapPaint);
                    maskCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, maskPaint);
                    canvas.drawBitmap(maskedBitmap, 0.0F, 0.0F, bitmapPaint);
                    canvas.restore();
                    maskedBitmap.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        } else {
            bitmap = Bitmap.createBitmap(this.resultBitmap.getWidth(), this.resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(this.resultBitmap, 0.0F, 0.0F, null);
            canvas.drawBitmap(paintBitmap, 0.0F, 0.0F, null);
        }

        return bitmap;
    }

    /**
     * Runs once per image: records the view rectangle and the fitted image area, and places the
     * inset at the top left. Its side is the smallest of 120dp and the base bitmap's width and
     * height.
     */
    private void initSelection(RectF rect) {
        if (!rectInitialized) {
            imageRect = rect;
            computeImageBounds(imageRect);
            baseRect = new RectF(0.0F, 0.0F, baseBitmap.getWidth(), baseBitmap.getHeight());
            selectionSize = Math.min(baseRect.width(), maxSelectionSize);
            selectionSize = Math.min(baseRect.height(), selectionSize);
            selectionRect.set(0.0F, 0.0F, selectionSize, selectionSize);
            selectionRect.offset(margin, margin);
            selectionAtRight = true;
            rectInitialized = true;
        }

    }

    /**
     * Fits the base bitmap inside rect, keeping its aspect ratio and centering it. A 500x1000 base
     * in a 1000x1000 rect at the origin: 0.5 is not above 1, so the size is 500x1000 and left is
     * 250.
     */
    private void computeImageBounds(RectF rect) {
        imageBounds = new RectF();
        float baseWidth = baseBitmap.getWidth();
        float baseHeight = baseBitmap.getHeight();
        float rectWidth = rect.width();
        float rectHeight = rect.height();
        float fittedWidth;
        float fittedHeight;
        if (baseWidth / baseHeight > rectWidth / rectHeight) {
            fittedWidth = rectWidth;
            fittedHeight = rectWidth / baseWidth * baseHeight;
        } else {
            fittedWidth = baseWidth * (rectHeight / baseHeight);
            fittedHeight = rectHeight;
        }

        imageBounds.left = (rectWidth - fittedWidth) / 2.0F + rect.left;
        imageBounds.top = (rectHeight - fittedHeight) / 2.0F + rect.top;
        imageBounds.right = imageBounds.left + fittedWidth;
        imageBounds.bottom = imageBounds.top + fittedHeight;
    }

    /**
     * Turns offset painting on or off; onTouchEvent and onDraw both read it.
     */
    public void setDistanceTouch(boolean enabled) {
        cursorOffsetEnabled = enabled;
    }

    /**
     * Runs the filter group in doInBackground. runFilter returns null, so onPostExecute only
     * passes that on; the tinted bitmap reaches the caller through responseListener.
     */
    private void applyColorFilter(Bitmap sourceBitmap, float[] filterColor, GPUImage.ResponseListener<Bitmap> responseListener) {
        (new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return this.runFilter((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.finishFilter((Void) result);
            }

            protected Void runFilter(Void... params) {
                List<GPUImageFilter> filters = createFilterList(filterColor);
                GPUImage.getBitmapForMultipleFilters(null, sourceBitmap, filters, responseListener);
                return null;
            }

            protected void finishFilter(Void result) {
                super.onPostExecute(result);
            }
        }).execute(new Void[0]);
    }

    /**
     * Puts the gray light filter and the soft light colour blend into one group, in that order,
     * inside the list the multi-filter call expects.
     */
    private List<GPUImageFilter> createFilterList(float[] color) {
        List<GPUImageFilter> filters = new ArrayList<>();
        GPUImageGrayLightFilter grayLightFilter = new GPUImageGrayLightFilter();
        GPUImageSoftLightColorBlendFilter softLightBlendFilter = new GPUImageSoftLightColorBlendFilter(color);
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(grayLightFilter);
        filterGroup.addFilter(softLightBlendFilter);
        filters.add(filterGroup);
        return filters;
    }

    /**
     * Same group as createFilterList, returned on its own for the synchronous export; both must
     * build the same chain so export matches the preview.
     */
    private GPUImageFilter createColorFilter(float[] color) {
        GPUImageGrayLightFilter grayLightFilter = new GPUImageGrayLightFilter();
        GPUImageSoftLightColorBlendFilter softLightBlendFilter = new GPUImageSoftLightColorBlendFilter(color);
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(grayLightFilter);
        filterGroup.addFilter(softLightBlendFilter);
        return filterGroup;
    }

    /**
     * The BlurMaskFilter radius is a quarter of brushSize, not divided by displayScale.
     */
    private void setBrushSize(float size) {
        brushSize = size;
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(brushSize / displayScale);
            strokePaint.setMaskFilter(new BlurMaskFilter(brushSize / 4.0F, BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Maps slider progress 0..100 to 1..24dp, so 50 gives 12.5dp, the initial size. The stroke
     * width is divided by totalScale so it looks the same on screen after zooming, while the ring
     * keeps the unscaled size.
     */
    public void setBrushProgress(int progress) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress / 100.0F * 23.0F + 1.0F,
                getResources().getDisplayMetrics());
        setBrushSize(size / totalScale);
        brushDiameter = size + size / 4.0F;
        offsetDistance = (brushDiameter / 2.0F + innerRadius / 2.0F) * (float) Math.sqrt(2.0D);
    }

    /**
     * Sets the offset gap to width + 5dp, so 0 restores the default.
     */
    public void setDistanceTouchWidth(int width) {
        touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width + 5,
                getResources().getDisplayMetrics());
    }

    public void setPaintingEnable(boolean enabled) {
        paintingEnabled = enabled;
    }

    /**
     * Commits whatever paintBitmap shows into pathBitmap, drops the live path and sets the brush
     * to CLEAR, so new strokes reveal the tint.
     */
    public void clearStrokes() {
        if (paintBitmap != null) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
            strokePath.reset();
            currentStrokes.clear();
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    /**
     * Makes the same commit, but with no transfer mode the brush paints opaque red into
     * paintBitmap. DST_OUT then hides the tint there, so strokes remove colour; only the red's
     * alpha matters.
     */
    public void clearStrokesResetMode() {
        if (paintBitmap != null) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
            strokePath.reset();
            currentStrokes.clear();
            strokePaint.setXfermode(null);
        }
    }

    /**
     * Needs exactly four components in 0..1 and ignores anything else. Painting pauses until the
     * new tint is posted back.
     */
    public void setBrushColorRgba(float[] rgba) {
        if (rgba != null && rgba.length == 4) {
            brushColor[0] = rgba[0];
            brushColor[1] = rgba[1];
            brushColor[2] = rgba[2];
            brushColor[3] = rgba[3];
            setPaintingEnable(false);
            applyColorFilter(baseBitmap, brushColor, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap filtered) {
                    this.postResult(filtered);
                }

                public void postResult(final Bitmap filtered) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            resultBitmap = filtered;
                            setPaintingEnable(true);
                            invalidate();
                        }
                    });
                }
            });
        }
    }

    /**
     * Splits the ARGB int into 0..1 components and hands them to setBrushColorRgba.
     */
    public void setBrushColor(int color) {
        float red = Color.red(color) / 255.0F;
        float green = Color.green(color) / 255.0F;
        float blue = Color.blue(color) / 255.0F;
        float alpha = Color.alpha(color) / 255.0F;
        setBrushColorRgba(new float[]{red, green, blue, alpha});
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreate(boolean create) {
        created = create;
    }

    /**
     * Does nothing before the first initBitmap, because paintBitmap is null then. Otherwise it
     * clears zoom, gesture, history and inset state and returns the image to initialMatrix.
     * Clearing paintBitmap makes a later call a no-op until initBitmap creates it again.
     */
    public void resetState() {
        if (paintBitmap != null) {
            totalScale = 1.0F;
            drawing = false;
            cursorOffsetEnabled = false;
            touched = false;
            imageBoundsPoints[0] = 0.0F;
            imageBoundsPoints[1] = 0.0F;
            imageBoundsPoints[2] = 0.0F;
            imageBoundsPoints[3] = 0.0F;
            touchX = 0.0F;
            touchY = 0.0F;
            touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics());
            touchMode = 0;
            midPoint = new PointF();
            startSpacing = 1.0F;
            pinchScale = 1.0F;
            totalScale = 1.0F;
            hasPendingStroke = false;
            paintingEnabled = true;
            setImageMatrix(initialMatrix);
            drawMatrix.set(initialMatrix);
            savedMatrix.set(drawMatrix);
            setCreate(false);
            rectInitialized = false;
            undoStack.clear();
            redoStack.clear();
            overlayHidden = false;
            paintBitmap = null;
            drawCenterCircle = false;
            selecting = false;
        }
    }

    @Override
    public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
        setBrushProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
        // If a stroke has been drawn, the visible state is committed into pathBitmap and the path
        // emptied before the size changes, so the old stroke keeps its width.
        if (hasPendingStroke) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
            strokePath.reset();
            hasPendingStroke = false;
        }

    }

    @Override
    public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {
    }

    /**
     * Drops the newest entry and rebuilds pathBitmap from baseBitmap by replaying the remaining
     * entries from oldest. redoStack keeps the dropped entry at its index for redo, and
     * paintBitmap picks up the change on the next draw.
     */
    @Override
    public void onUndo() {
        if (paintBitmap != null && undoStack.size() > 0) {
            undoStack.pop();
            int size = undoStack.size();
            notifyHistoryChanged(size);
            if (size > 0) {
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, bitmapPaint);
                Iterator<ArrayList<HairOverlay>> iterator = undoStack.iterator();

                while (iterator.hasNext()) {
                    for (HairOverlay overlay : iterator.next()) {
                        overlay.draw(bitmapCanvas);
                    }
                }
            } else {
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, bitmapPaint);
            }

            strokePath.reset();
            invalidate();
        }

        // Runs even when there was nothing to undo, so the listener always gets the current state.
        notifyOperationChanged();
    }

    public boolean hasUndoHistory() {
        return undoStack.size() != 0;
    }

    public void setStrokeChangeListener(ColorSelectListener listener) {
        strokeChangeListener = listener;
    }

    /**
     * Reports the undo depth after commit, undo and redo.
     */
    private void notifyHistoryChanged(int size) {
        if (strokeChangeListener != null) {
            strokeChangeListener.onSelected(size);
        }

    }

    /**
     * Hides the tint and brush layers so the plain image shows; showOverlay brings them back.
     */
    public void hideOverlay() {
        overlayHidden = true;
        invalidate();
    }

    public void showOverlay() {
        overlayHidden = false;
        invalidate();
    }

    public void setOnMakeupOperationListener(BeanSelectListener listener) {
        operationListener = listener;
    }

    @Override
    public void onRedo() {
        redo();
    }

    public void clearRedoStack() {
        redoStack.clear();
    }

    public void clearUndoStack() {
        if (undoStack != null) {
            undoStack.clear();
        }

    }

    @Override
    public void onReset() {
        if (!redoStack.isEmpty()) {
            redoStack.remove(0);
        }

    }

    @Override
    public void onBrushSizeChange(int progress) {
        setBrushProgress(progress);
    }

    @Override
    public void onSliderDown() {
        // Commits a drawn stroke before the size changes, as onStartTrackingTouch does, then shows
        // the size preview.
        if (hasPendingStroke) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(paintBitmap, 0.0F, 0.0F, bitmapPaint);
            strokePath.reset();
            hasPendingStroke = false;
        }

        setDrawCenterCircle(true);
    }

    @Override
    public void onBrushProgressChange(int progress) {
        setBrushProgress(progress);
        invalidate();
    }

    @Override
    public void onSliderUp() {
        setDrawCenterCircle(false);
    }

    /**
     * Reports whether any undo history remains.
     */
    private void notifyOperationChanged() {
        if (operationListener != null) {
            operationListener.onSelect(this, hasUndoHistory());
        }

    }

    /**
     * Works only when redoStack is longer than undoStack; the entry at index undoStack.size() is
     * the next undone one. With three commits and two undos, undoStack has one entry, so
     * redoStack.get(1) is pushed back and pathBitmap is rebuilt by replay.
     */
    public void redo() {
        if (redoStack != null && redoStack.size() > undoStack.size()) {
            int undoSize = undoStack.size();
            ArrayList<HairOverlay> strokeList = redoStack.get(undoSize);
            undoStack.push(strokeList);
            notifyHistoryChanged(undoStack.size());
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bitmapCanvas.drawBitmap(baseBitmap, 0.0F, 0.0F, bitmapPaint);
            Iterator<ArrayList<HairOverlay>> iterator = undoStack.iterator();

            while (iterator.hasNext()) {
                for (HairOverlay overlay : iterator.next()) {
                    overlay.draw(bitmapCanvas);
                }
            }

            strokePath.reset();
            invalidate();
            notifyOperationChanged();
        }

    }

    /**
     * Shows or hides the center preview and redraws at once.
     */
    public void setDrawCenterCircle(boolean draw) {
        drawCenterCircle = draw;
        invalidate();
    }
}
