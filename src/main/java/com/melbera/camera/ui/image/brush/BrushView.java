/*
 * Lets the user brush a whitening lookup filter onto parts of a photo, previews the result, and
 * exports it. setSourceBitmap keeps the full-size photo for export and copies a half-size version
 * into an original, a stroke layer and a composite layer. It also starts the filter in the
 * background; when the filtered copy arrives on the UI thread, the view is marked created and
 * painting is enabled. onTouchEvent maps touches back through the image matrix into path
 * coordinates. One finger extends a quadratic path, while two fingers pan and zoom. Finished
 * strokes are pushed as overlay lists on an undo stack that undo and redo replay onto the
 * composite, and onDraw shows the filtered image only where the stroke layer is transparent.
 */
package com.melbera.camera.ui.image.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImage.ResponseListener;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.ox.gpuimage.GPUImageLookupFilter;
import com.ox.gpuimage.util.FilterTools;
import com.melbera.camera.R;
import com.melbera.camera.ui.image.edit.SliTab;
import com.melbera.camera.ui.image.hair.ColorSelectListener;
import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;
import com.melbera.camera.ui.image.hair.HairOverlay;
import com.melbera.camera.ui.image.hair.SeekBarChangeListener;
import com.melbera.camera.ui.makeup.listener.BeanSelectListener;
import com.melbera.camera.ui.makeup.listener.MakeupCallback;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class BrushView extends ImageView implements SliTab.SeekBarListener, SeekBarChangeListener, MakeupCallback {

    /**
     * Upper bound on the side of the square magnifier; initBounds also caps it by the half-size
     * bitmap's width and height.
     */
    private static final float maxSelectionSize = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 120.0F);
    /**
     * 是否绘制蒙层
     */
    private boolean overlayVisible = false;
    /**
     * 重做列表
     */
    private Stack<ArrayList<HairOverlay>> redoStack = new Stack<>();
    /**
     * 当前操笔操作
     */
    private ArrayList<HairOverlay> currentStrokes = new ArrayList<>();
    /**
     * strokeBitmap is rebuilt on every frame as the composite plus the in-progress path. Its alpha
     * decides where the filtered image is hidden (opaque) or shown (cleared).
     */
    private Canvas strokeCanvas;
    private Bitmap strokeBitmap;
    /**
     * 绘制的内容
     */
    private Bitmap compositeBitmap;
    /**
     * Holds all baked strokes. Undo and redo rebuild it from originalBitmap by replaying every
     * overlay list still on the undo stack.
     */
    private Canvas compositeCanvas;
    /**
     * The stroke in progress, in the coordinates computed in onTouchEvent. It is replaced by a new
     * Path on finger up and when a second finger goes down.
     */
    private Path currentPath;
    private Paint brushPaint;
    /**
     * Set to DST_OUT, so drawing strokeBitmap with it erases what is already in the layer wherever
     * strokeBitmap is opaque.
     */
    private Paint eraserPaint;
    /**
     * Set to SRC_IN. exportBitmap uses it to keep source pixels only where the scaled stroke layer
     * has alpha.
     */
    private Paint maskPaint;
    /**
     * 蒙层图层
     */
    private Bitmap maskBitmap;
    /**
     * Filled once with a flat tint in setSourceBitmap; drawStrokes shows that tint over painted
     * areas while overlayVisible is set.
     */
    private Canvas maskCanvas;

    /**
     * 原图
     */
    private Bitmap originalBitmap;
    /**
     * 过滤后的
     */
    protected Bitmap filteredBitmap;
    /**
     * centerDotSize, touchOffset and cursorSize are screen sizes derived from the brush. They
     * place the red dot and the offset ring in drawStrokes, and onTouchEvent uses the same offset
     * to find the ring's center.
     */
    private float centerDotSize;
    private float touchOffset;
    private float cursorSize;
    /**
     * Gap between the magnifier and the view edges, and also the visible width of the magnifier
     * border.
     */
    private int padding = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2.0F);
    /**
     * Side of the magnifier window. The same size is cut around the touch and drawn with the
     * unchanged image matrix, so the window shows the area at the displayed scale rather than
     * enlarged.
     */
    private float selectionSize;
    /**
     * Which corner holds the magnifier; onDraw swaps corners when the touch enters the window, so
     * the finger does not cover it.
     */
    private boolean selectionAtTopLeft = true;

    /**
     * The white ring outlines the cursor; in offset mode the black ring is drawn 2 pixels wider
     * around it.
     */
    private Paint whiteRingPaint;
    private Paint blackRingPaint;
    /**
     * Filtered, dithered paint used for plain bitmap copies between layers.
     */
    private Paint bitmapPaint;

    /**
     * 当前画笔大小
     */
    private float brushSize;


    /**
     * Makes initBounds run once per source bitmap; reset clears it, so the next layout recomputes
     * the bounds.
     */
    private boolean boundsInitialized;
    /**
     * Touch points are clamped into this rectangle, and its left and top are subtracted from
     * fittedRect to compare against view-local touch positions.
     */
    private RectF viewRect;
    /**
     * The half-size bitmap's pixel rectangle; it only caps selectionSize.
     */
    private RectF imageBounds;
    /**
     * Where the bitmap lands inside viewRect under a centered aspect fit; it keeps the magnifier
     * source inside the picture.
     */
    private RectF fittedRect;

    /**
     * Screen positions of the view's top-left corner (indices 0 and 1) and bottom-right corner (2
     * and 3) under the current image matrix. They are refreshed in onDraw, and onTouchEvent undoes
     * the matrix's scale and translation with them.
     */
    private float[] imagePoints;

    /**
     * 触点
     */
    float touchX = 0.0f;
    /**
     * touchX and touchY are the last raw touch position in view pixels; they center the cursor
     * rings and the magnifier.
     */
    float touchY = 0.0f;
    /**
     * 触点偏移
     */
    private float touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics());

    /**
     * 是否绘制当前触点放大区域与中心圆
     */
    private boolean currentCircleVisible = false;
    /**
     * Shows the brush-size preview at the view center while a size slider is dragged;
     * currentCircleVisible shows the magnifier while a single finger is down.
     */
    private boolean centerCircleVisible = false;


    /**
     * 绘图模式
     */
    public int paintStyle = 0;

    /**
     * 默认为0，1为橡皮擦模式
     */
    public int brushMode = 0;


    /**
     * 绘图步骤
     */
    private Stack<ArrayList<HairOverlay>> undoStack = new Stack<>();

    /**
     * 位移状态
     */
    Matrix drawMatrix;
    /**
     * The image matrix at the start of a gesture. Each pinch move restarts from it, so translation
     * and scale do not compound from event to event.
     */
    Matrix savedMatrix;
    /**
     * Centered aspect fit of the bitmap into the view; it is rebuilt on layout, and reset returns
     * the image to it.
     */
    private Matrix fitMatrix;
    /**
     * 绘制状态
     */
    boolean drawing = false;
    /**
     * 是否进行偏移处理
     */
    private boolean offsetTouchEnabled = false;

    /**
     * Set by the first touch after reset. drawStrokes draws nothing until then, so only the base
     * image is visible.
     */
    boolean touched = false;


    float lastX;
    float lastY;
    /**
     * Last accepted path point in stroke coordinates; a move adds a segment only once it is at
     * least 4 units away on some axis.
     */
    private float startX;
    private float startY;

    /**
     * Values: 0 is idle or drawing, 2 is pinching, and 3 means a finger lifted during a pinch. In
     * state 3, drawing is blocked until ACTION_UP resets the state to 0; a value of 1 is handled
     * like 2.
     */
    int gestureState = 0;
    /**
     * pinchCenter and pinchStartDistance are captured when the second finger goes down;
     * pendingScale is the current pinch's scale relative to that start.
     */
    PointF pinchCenter;
    float pinchStartDistance = 1;
    float pendingScale = 1.0f;

    /**
     * Product of finished pinch scales, clamped to 0.5..15. The brush width is divided by it, so
     * strokes keep their on-screen size after zooming.
     */
    private float totalScale = 1.0f;

    /**
     * False until the filtered bitmap arrives; while false, onDraw and drawStrokes add nothing to
     * the base image.
     */
    private boolean created;

    /**
     * Set by any accepted move. When a size slider starts while it is set, the stroke layer is
     * baked into the composite and the flag is cleared.
     */
    private boolean strokeModified = false;

    /**
     * Off between setSourceBitmap and the filter result, so touches in that window add no
     * segments.
     */
    private boolean paintingEnabled = true;

    /**
     * View size over bitmap size along the limiting axis. Dividing the stroke width by it gives
     * bitmap units that match screen pixels at the fitted scale.
     */
    private float fitScale = 1.0f;


    /**
     * Receives the undo stack size after each commit, undo and redo.
     */
    private ColorSelectListener strokeChangeListener;


    /**
     * True once the current touch has added a segment. Strokes are committed only then, so a plain
     * tap adds no history step.
     */
    private boolean hasUnsavedStroke;

    /**
     * While set, drawStrokes returns at once and only the base image is shown.
     */
    private boolean drawingSuspended;


    /**
     * Called with this view after each commit; after commits, undo and redo it also gets
     * hasUndo().
     */
    private BeanSelectListener operationListener;

    public BrushView(Context context) {
        this(context, null);
    }

    /**
     * Creates the matrices and the paints for the magnifier and the center cursor; the brush
     * paints are created in setSourceBitmap. FIT_CENTER holds until the first touch switches to
     * MATRIX.
     */
    public BrushView(Context context, AttributeSet set) {
        super(context, set);
        drawMatrix = new Matrix();
        savedMatrix = new Matrix();
        fitMatrix = new Matrix();
        pinchCenter = new PointF();
        imagePoints = new float[4];
        setScaleType(ScaleType.FIT_CENTER);
        setCreate(false);
        hasUnsavedStroke = false;
        drawingSuspended = false;
        cursorRect = new RectF();
        selectionRect = new RectF();
        centerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerRingPaint.setStyle(Style.STROKE);
        centerRingPaint.setColor(Color.WHITE);
        centerRingPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2.0F));
        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setStyle(Style.FILL);
        dimPaint.setColor(Color.parseColor("#33000000"));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The stroke is centered on the rectangle's edge. The clip in onDraw cuts off its outer
        // half, leaving a border as wide as padding.
        borderPaint.setStrokeWidth(2 * padding);
    }


    /**
     * reset must come first; it clears history and drops layers only while an old originalBitmap
     * exists. The full-size bitmap is kept for export, and everything else uses a half-size copy
     * (4000x3000 becomes 2000x1500).
     */
    public void setSourceBitmap(Bitmap bitmap) {
        reset();
        sourceBitmap = bitmap;
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        setImageBitmap(bitmap);
        // Example at a density of 3: brush 37.5 px, cursor 46.9, dot 15.6, and offset (23.4 + 7.8)
        // * 1.414 ≈ 44.2 px.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics());
        cursorSize = brushSize + brushSize / 4;
        centerDotSize = cursorSize / 3;
        touchOffset = (cursorSize / 2 + centerDotSize / 2) * (float) Math.sqrt(2);
        try {
            // These are independent mutable copies. originalBitmap is the filter input and the
            // clean base for undo and redo. The stroke and composite layers start as the opaque
            // photo, so the filtered image stays hidden until strokes clear pixels.
            this.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            strokeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            compositeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            strokeCanvas = new Canvas(strokeBitmap);
            compositeCanvas = new Canvas(compositeBitmap);
            maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawColor(0xC95DB7B9);
            if (currentPath == null) {
                currentPath = new Path();
            } else {
                currentPath.reset();
            }

            if (brushPaint == null) {
                brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            brushPaint.setStyle(Style.STROKE);
            // Width in bitmap units so it matches brushSize on screen at the fitted scale; the
            // blur radius is a quarter of the brush size.
            brushPaint.setStrokeWidth(brushSize / fitScale);
            brushPaint.setDither(true);
            brushPaint.setMaskFilter(new BlurMaskFilter(brushSize / 4, Blur.NORMAL));
            // updatePaintColor writes into brushPaint, so it can only run after the null check
            // above has created it.
            updatePaintColor();
            brushPaint.setStrokeCap(Cap.ROUND);
            brushPaint.setPathEffect(new CornerPathEffect(20));

            if (maskPaint == null) {
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            PorterDuffXfermode xfermode = new PorterDuffXfermode(Mode.SRC_IN);
            maskPaint.setXfermode(xfermode);
            maskPaint.setDither(true);
            maskPaint.setFilterBitmap(true);

            if (whiteRingPaint == null) {
                whiteRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            whiteRingPaint.setStyle(Style.STROKE);
            whiteRingPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2.0F));
            whiteRingPaint.setDither(true);
            whiteRingPaint.setStrokeJoin(Join.ROUND);
            whiteRingPaint.setColor(Color.WHITE);
            if (blackRingPaint == null) {
                blackRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            blackRingPaint.setStyle(Style.STROKE);
            blackRingPaint.setStrokeWidth(1);
            blackRingPaint.setDither(true);
            blackRingPaint.setStrokeJoin(Join.ROUND);
            blackRingPaint.setColor(Color.BLACK);


            if (indicatorPaint == null) {
                indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            indicatorPaint.setStyle(Style.FILL_AND_STROKE);
            indicatorPaint.setStrokeWidth(1);
            indicatorPaint.setDither(true);
            indicatorPaint.setStrokeJoin(Join.ROUND);
            indicatorPaint.setColor(Color.RED);

            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            bitmapPaint.setDither(true);
            bitmapPaint.setFilterBitmap(true);
            // Starts from the current image matrix so the first frame of layers lines up with the
            // displayed image.
            drawMatrix.set(getImageMatrix());
            if (eraserPaint == null) {
                eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Painting stays off until onWhitenDone. If any step in this block throws, the rest is
            // skipped and created stays false.
            setPaintingEnable(false);
            applyWhitenFilter();
        } catch (Throwable ignored) {
        }
    }


    /**
     * Runs the filter list on originalBitmap in the background and hands the result to
     * onWhitenDone.
     */
    protected void applyWhitenFilter() {
        applyFilterAsync(originalBitmap, new ResponseListener<Bitmap>() {
            @Override
            public void response(Bitmap item) {
                this.handleResult(item);
            }

            public void handleResult(Bitmap response) {
                onWhitenDone(response);
            }
        });
    }

    /**
     * post moves the state change onto the UI thread, whichever thread delivers the filtered
     * bitmap; onDraw starts drawing layers from then on.
     */
    protected void onWhitenDone(Bitmap filtered) {
        post(new Runnable() {
            @Override
            public void run() {
                setCreate(true);
                filteredBitmap = filtered;
                setPaintingEnable(true);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCreated()) {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            imagePoints[0] = 0;
            imagePoints[1] = 0;
            imagePoints[2] = getWidth();
            imagePoints[3] = getHeight();
            // Maps the view rectangle through the image matrix. With scale 2 and translation -500
            // on a 1000 px view, the corners become -500 and 1500.
            getImageMatrix().mapPoints(imagePoints);

            drawStrokes(canvas);

            // Clamps the touch into viewRect so the magnifier center stays on the view.
            float x = Math.max(viewRect.left, touchX);
            x = Math.min(viewRect.right, x);
            float y = Math.max(viewRect.top, touchY);
            y = Math.min(viewRect.bottom, y);
            if (centerCircleVisible) {
                drawCenterCursor(canvas, centerX, centerY);
            }

            if (currentCircleVisible) {

                int sc = canvas.save();
                {
                    // When the touch enters the window, it jumps to the other top corner, inset by
                    // padding.
                    if (selectionRect.contains(x, y)) {
                        if (selectionAtTopLeft) {
                            selectionAtTopLeft = false;
                            selectionRect.set(viewRect.width() - selectionSize, 0, viewRect.width(), selectionSize);
                            selectionRect.offset(-padding, padding);
                        } else {
                            selectionAtTopLeft = true;
                            selectionRect.set(0, 0, selectionSize, selectionSize);
                            selectionRect.offset(padding, padding);
                        }
                    }
                    // Restricts the next drawing to the window plus its border band.
                    canvas.clipRect(selectionRect.left - padding, selectionRect.top - padding, selectionRect.right + padding, selectionRect.bottom + padding);

                    float halfSelection = this.selectionSize / 2;
                    this.cursorRect.set(x - halfSelection, y - halfSelection, x + halfSelection, y + halfSelection);
                    float dx = 0;
                    float dy = 0;
                    // Shifts the source square back inside the picture. With the picture's left
                    // edge at 0, a half size of 60 and a touch at x=20, left is -40, dx is 40, and
                    // the window shows 0..120.
                    if (cursorRect.left < fittedRect.left - viewRect.left) {
                        dx = fittedRect.left - cursorRect.left - viewRect.left;
                    } else if (cursorRect.right > fittedRect.right - viewRect.left) {
                        dx = fittedRect.right - cursorRect.right - viewRect.left;
                    }
                    if (cursorRect.top < fittedRect.top - viewRect.top) {
                        dy = fittedRect.top - cursorRect.top - viewRect.top;
                    } else if (cursorRect.bottom > fittedRect.bottom - viewRect.top) {
                        dy = fittedRect.bottom - cursorRect.bottom - viewRect.top;
                    }

                    cursorRect.offset(dx, dy);
                    int sc2 = canvas.save();
                    // Moves the source square's top-left corner onto the window's top-left, then
                    // redraws the image and layers there.
                    canvas.translate(-cursorRect.left + selectionRect.left, -cursorRect.top + selectionRect.top);
                    super.onDraw(canvas);
                    drawStrokes(canvas);
                    canvas.restoreToCount(sc2);
                    canvas.drawRect(selectionRect.left - padding, selectionRect.top - padding, selectionRect.right + padding, selectionRect.bottom + padding, borderPaint);
                }
                canvas.restoreToCount(sc);
            }
        }
    }


    /**
     * Composites the filtered image, the stroke layer, the optional tint and the cursor rings over
     * the base image that super.onDraw drew.
     */
    private void drawStrokes(Canvas canvas) {
        if (!isCreated() || drawingSuspended) {
            return;
        }
        // The offscreen layer confines the DST_OUT erase to the filtered image; without it, the
        // base image underneath would be erased too.
        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (this.strokeBitmap == null || !touched) {
            canvas.restoreToCount(saveLayer);
            return;
        }
        /**
         * 绘制到笔触layer
         */
        strokeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        strokeCanvas.drawBitmap(compositeBitmap, 0, 0, null);
        strokeCanvas.drawPath(currentPath, brushPaint);

        /**
         * stroke裁剪原始图层
         */
        canvas.drawBitmap(filteredBitmap, drawMatrix, bitmapPaint);
        // Where the stroke layer is opaque, the filtered pixels are removed and the base image
        // shows through; cleared stroke pixels leave the filter visible.
        canvas.drawBitmap(strokeBitmap, drawMatrix, eraserPaint);

        // Draws the tint over the whole picture, then cuts it away with the same stroke layer, so
        // only painted areas are tinted.
        if (overlayVisible) {
            strokeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            strokeCanvas.drawBitmap(compositeBitmap, 0, 0, null);
            strokeCanvas.drawPath(currentPath, brushPaint);
            canvas.drawBitmap(maskBitmap, drawMatrix, bitmapPaint);
            canvas.drawBitmap(strokeBitmap, drawMatrix, eraserPaint);
        }

        // Cursor rings appear only during a live one-finger stroke with painting enabled.
        if (!drawing || !paintingEnabled) {
            canvas.restoreToCount(saveLayer);
            return;
        }

        // The red dot marks the finger and the ring sits up-left of it by touchOffset / 2 +
        // touchWidth on each axis; onTouchEvent subtracts the same amount, so paint lands under
        // the ring.
        if (offsetTouchEnabled) {
            canvas.drawCircle(touchX, touchY, centerDotSize / 2, indicatorPaint);
            canvas.drawCircle(touchX - touchOffset / 2 - touchWidth, touchY - touchOffset / 2 - touchWidth, cursorSize / 2, whiteRingPaint);
            canvas.drawCircle(touchX - touchOffset / 2 - touchWidth, touchY - touchOffset / 2 - touchWidth, cursorSize / 2 + 2, blackRingPaint);
        } else {
            canvas.drawCircle(touchX, touchY, cursorSize / 2, whiteRingPaint);
        }
        canvas.restoreToCount(saveLayer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit scale depends on the view size, so it is recomputed on size changes and until
        // bounds are set.
        if (changed || !boundsInitialized) {
            updateFitScale();
        }
        // Bounds need both a layout and a source bitmap, so they are computed at the first layout
        // after setSourceBitmap.
        if (!boundsInitialized && originalBitmap != null && !originalBitmap.isRecycled()) {
            RectF bounds = ViewUtils.getViewRect((View) this);
            initBounds(bounds);
        }
    }

    /**
     * Example: a 1000x500 bitmap in a 1080x1920 view has a wider aspect (2 > 0.5625), so fitScale
     * = 1080 / 1000 = 1.08. Without a bitmap it stays 1.
     */
    private void updateFitScale() {
        if (originalBitmap == null) {
            fitScale = 1.0f;
            return;
        }

        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float bitmapWidth = originalBitmap.getWidth();
        final float bitmapHeight = originalBitmap.getHeight();
        if ((bitmapWidth / bitmapHeight) > (viewWidth / viewHeight)) {
            fitScale = viewWidth / bitmapWidth;
        } else {
            fitScale = viewHeight / bitmapHeight;
        }
        setBrushSize(brushSize);
        computeFitMatrix();
    }


    /**
     * Runs once per source bitmap. The window side is the smallest of the bitmap width, the bitmap
     * height and maxSelectionSize, and the window starts in the top-left corner.
     */
    private void initBounds(RectF bounds) {
        if (boundsInitialized) {
            return;
        }
        viewRect = bounds;
        computeFitRect(viewRect);
        imageBounds = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        selectionSize = Math.min(imageBounds.width(), maxSelectionSize);
        selectionSize = Math.min(imageBounds.height(), selectionSize);
        selectionRect.set(0, 0, selectionSize, selectionSize);
        selectionRect.offset(padding, padding);
        selectionAtTopLeft = true;
        boundsInitialized = true;
    }

    private void computeFitMatrix() {
        fitMatrix.reset();
        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        RectF bitmapBounds = new RectF(0, 0, bitmapWidth, bitmapHeight);
        RectF viewBounds = new RectF(0, 0, viewWidth, viewHeight);
        fitMatrix.setRectToRect(bitmapBounds, viewBounds, ScaleToFit.CENTER);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setImageMatrix takes effect only under MATRIX, so the first touch switches away from
        // FIT_CENTER.
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }

        // A second finger hides the magnifier.
        if (event.getPointerCount() != 1) {
            setDrawCurrentCircle(false);
        }
        touched = true;
        Matrix imageMatrix = getImageMatrix();
        drawMatrix.set(imageMatrix);
        float x, y;

        // 处理偏移
        if (offsetTouchEnabled) {
            touchX = event.getX();
            float width = getWidth();
            // Converts screen coordinates to the unscaled frame. With imagePoints -500 and 1500 on
            // a 1000 px view, a touch at 500 gives 1000 * (1000 / 2000) = 500. Offset mode first
            // subtracts the ring offset so the point matches the ring center.
            x = width * ((touchX - touchOffset / 2 - touchWidth - imagePoints[0]) / (imagePoints[2] - imagePoints[0]));
            touchY = event.getY();
            y = getHeight() * ((touchY - touchOffset / 2 - touchWidth - imagePoints[1]) / (imagePoints[3] - imagePoints[1]));
        } else {
            touchX = event.getX();
            x = getWidth() * ((touchX - imagePoints[0]) / (imagePoints[2] - imagePoints[0]));
            touchY = event.getY();
            y = getHeight() * ((touchY - imagePoints[1]) / (imagePoints[3] - imagePoints[1]));
        }


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Saves the matrix and opens a new subpath at the finger.
                savedMatrix.set(drawMatrix);
                drawing = true;
                hasUnsavedStroke = false;
                startX = x;
                startY = y;
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                Logger.debug("winn", "x:" + x + "  y:" + y);
                invalidate();
                // Shows the magnifier while the finger is down.
                setDrawCurrentCircle(true);
                break;

            case MotionEvent.ACTION_UP:
                setDrawCurrentCircle(false);
                // Commits only a stroke that added segments; refreshLayers then bakes the path
                // into the composite either way.
                if (drawing && paintingEnabled && hasUnsavedStroke) {
                    commitStroke();
                    hasUnsavedStroke = false;
                }
                refreshLayers();
                currentPath = new Path();
                gestureState = 0;
                drawing = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch: restart from savedMatrix, pan by the midpoint's movement, then scale
                // about the starting midpoint.
                if (gestureState == 1 || gestureState == 2) {
                    drawMatrix.set(savedMatrix);
                    PointF midpoint = new PointF();
                    if (event.getPointerCount() >= 2) {
                        pointerMidpoint(midpoint, event);
                        drawMatrix.postTranslate(midpoint.x - pinchCenter.x, midpoint.y - pinchCenter.y);
                        float distance = pointerDistance(event);
                        // Near-touching fingers skip scaling, since the ratio would jump.
                        if (distance <= 5.0F) {
                            break;
                        }
                        float scaleFactor = distance / pinchStartDistance;
                        // Example: with totalScale 10 and factor 2, the result 20 exceeds 15, so
                        // the factor becomes 1.5.
                        if (totalScale <= 15.0f && totalScale >= 0.5f) {
                            if (totalScale * scaleFactor > 15.0f) {
                                scaleFactor = 15.0f / totalScale;
                            } else if (totalScale * scaleFactor < 0.5f) {
                                scaleFactor = 0.5f / totalScale;
                            }
                            drawMatrix.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y);
                            pendingScale = scaleFactor;
                        }
                    }
                } else if (gestureState != 3 && paintingEnabled) {
                    if (startX != 0 && startY != 0) {
                        float dx = Math.abs(x - startX);
                        float dy = Math.abs(y - startY);
                        // Movements under 4 units on both axes are ignored, which smooths jitter.
                        if (dx >= 4.0f || dy >= 4.0f) {
                            // The control point is the last point and the end point is the
                            // midpoint of the last and current points. From (10,10) to (30,10),
                            // the control is (10,10) and the end is (20,10). A stroke starting at
                            // bitmap coordinate 0 on either axis adds no segments.
                            addQuadSegment(startX, startY, (startX + x) / 2, (startY + y) / 2);

                            startX = x;
                            startY = y;

                            lastX = x;
                            lastY = y;

                            // Marks the stroke as worth committing and as needing a bake before
                            // the next slider use.
                            strokeModified = true;
                            hasUnsavedStroke = true;
                        }
                    }

                    invalidate();
                }

                break;
            // The masked action matches any additional finger. Any pending stroke is committed and
            // baked, and the pinch begins from the current matrix.
            case MotionEvent.ACTION_POINTER_1_DOWN:
                if (drawing && paintingEnabled && hasUnsavedStroke) {
                    commitStroke();
                    hasUnsavedStroke = false;
                }
                compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
                compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
                currentPath = new Path();
                if (event.getPointerCount() >= 2) {
                    pinchStartDistance = pointerDistance(event);
                    drawing = false;
                    savedMatrix.set(drawMatrix);
                    pointerMidpoint(pinchCenter, event);
                    gestureState = 2;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
                // Example: a 30 brush after a 2x pinch becomes 15 and totalScale becomes 2, so the
                // width on screen is unchanged.
                setBrushSize(brushSize / pendingScale);
                totalScale *= pendingScale;
                if (totalScale > 15.0f) {
                    totalScale = 15.0f;
                } else if (totalScale < 0.5f) {
                    totalScale = 0.5f;
                }
                pendingScale = 1.0f;
                gestureState = 3;
                break;
        }


        // Applied on every event, so pans and zooms show immediately.
        setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Pushes one history step and copies the whole undo history into the redo list.
     */
    private void commitStroke() {
        if (paintStyle != 1) {
            currentStrokes = new ArrayList<>();
            // Copies the path and paint so later edits to the live ones do not change history; in
            // style 1 the per-segment overlays gathered in addQuadSegment are pushed instead.
            currentStrokes.add(new HairOverlay(new Path(currentPath), new Paint(brushPaint)));
        }
        undoStack.push(currentStrokes);
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
        // After each commit, the redo list becomes a copy of the full undo history. Redo is only
        // possible once onUndo pops a step, making redoStack longer than undoStack.
        redoStack.clear();
        redoStack.addAll(undoStack);
        currentStrokes = new ArrayList<>();
        notifyStrokeChanged(undoStack.size());
        notifyOperationListener();
    }


    /**
     * Style 1 records each segment as its own overlay and bakes it at once; otherwise the segment
     * extends the continuous path.
     */
    private void addQuadSegment(float x1, float y1, float x2, float y2) {
        if (paintStyle == 1) {
            currentPath.rewind();
            currentPath.moveTo(x1, y1);
            // Here the control point is the segment end and the end point is halfway between both
            // arguments.
            currentPath.quadTo(x2, y2, (x1 + x2) / 2, (y1 + y2) / 2);
            currentStrokes.add(new HairOverlay(new Path(currentPath), new Paint(brushPaint)));
            refreshLayers();
        } else {
            currentPath.quadTo(x1, y1, x2, y2);
        }
    }

    /**
     * The order matters: the path is drawn over the composite into strokeBitmap, then strokeBitmap
     * is copied back, leaving the composite with the path baked in.
     */
    private void refreshLayers() {
        strokeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        strokeCanvas.drawBitmap(compositeBitmap, 0, 0, null);
        strokeCanvas.drawPath(currentPath, brushPaint);
        compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
    }

    /**
     * Any exception in dispatch makes the event unhandled instead of propagating.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取两只手指距离
     */
    private float pointerDistance(MotionEvent event) {
        // Uses only pointers 0 and 1, even when more fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }


    /**
     * 获取两只手两点之间的中点
     */
    private void pointerMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
    }

    /**
     * Whiten mode returns null when there is no undo step; otherwise it returns the full-size
     * source with the filter kept in painted areas. The other mode returns the half-size preview.
     */
    public Bitmap exportBitmap(boolean isWhitenMode) {

        Bitmap resBmp = null;
        if (isWhitenMode) {
            if (hasUndo()) {
                // Filters the full-size source synchronously on the calling thread.
                resBmp = applyFilter(sourceBitmap);
                try {
                    Bitmap maskBitmap = Bitmap.createBitmap(resBmp.getWidth(), resBmp.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(maskBitmap);

                    // Scales the half-size stroke layer up to full size; for example 4000 / 2000 =
                    // 2.
                    float scale = (float) resBmp.getWidth() / strokeBitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Canvas maskedCanvas = new Canvas(resBmp);
                    maskedCanvas.drawBitmap(resBmp, 0, 0, bitmapPaint);
                    maskedCanvas.save();
                    // The mask keeps source pixels where the stroke layer is opaque, which are the
                    // unpainted areas. Drawing it over the filtered image restores the original
                    // everywhere except where strokes cleared the layer.
                    canvas.drawBitmap(strokeBitmap, matrix, bitmapPaint);
                    canvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
                    maskedCanvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
                    maskedCanvas.restore();
                    maskBitmap.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // On any failure the partial result is discarded and null is returned.
                    resBmp = null;
                }
            }
        } else {
            // The opaque, unpainted parts of strokeBitmap cover filteredBitmap, matching the
            // on-screen preview at half size.
            resBmp = Bitmap.createBitmap(filteredBitmap.getWidth(), filteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resBmp);
            canvas.drawBitmap(filteredBitmap, 0, 0, null);
            canvas.drawBitmap(strokeBitmap, 0, 0, null);
        }
        return resBmp;
    }

    protected Bitmap applyFilter(Bitmap bitmap) {
        GPUImageFilter filter = createFilter();
        return GPUImage.getBitmapForFilter(bitmap, filter);
    }

    public void setDistanceTouch(boolean on) {
        offsetTouchEnabled = on;
    }

    /**
     * The filter runs in doInBackground, and its result reaches the caller only through the
     * listener.
     */
    protected void applyFilterAsync(final Bitmap bitmap, final ResponseListener<Bitmap> listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return this.runFilters(params);
            }

            @Override
            protected void onPostExecute(Void response) {
                this.finishFilters(response);
            }

            protected Void runFilters(Void... params) {
                GPUImage.getBitmapForMultipleFilters(null, bitmap, BrushView.this.createFilterList(), listener);
                return null;
            }

            protected void finishFilters(Void result) {
                super.onPostExecute(result);
            }
        }.execute(new Void[0]);
    }

    /**
     * A group holding one lookup filter built from the raw whiten table; createFilter builds the
     * same chain for export, so the preview and the export match.
     */
    protected List<GPUImageFilter> createFilterList() {
        List<GPUImageFilter> filterList = new ArrayList<>();
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        lookupFilter.setBitmap(FilterTools.getDecryptBitmap(getContext(), R.raw.whiten));
        GPUImageFilterGroup whitenFilterGroup = new GPUImageFilterGroup();
        whitenFilterGroup.addFilter(lookupFilter);
        filterList.add(whitenFilterGroup);
        return filterList;
    }

    protected GPUImageFilter createFilter() {
        GPUImageFilterGroup whitenFilterGroup = new GPUImageFilterGroup();
        GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
        lookupFilter.setBitmap(FilterTools.getDecryptBitmap(getContext(), R.raw.whiten));
        whitenFilterGroup.addFilter(lookupFilter);
        return whitenFilterGroup;
    }

    /**
     * Width is in bitmap units (brushSize / fitScale) and the blur radius is a quarter of the
     * size. It does nothing to the paint before setSourceBitmap creates it.
     */
    private void setBrushSize(float progress) {
        brushSize = progress;
        if (brushPaint != null) {
            brushPaint.setStrokeWidth(brushSize / fitScale);
            brushPaint.setMaskFilter(new BlurMaskFilter(brushSize / 4, Blur.NORMAL));
        }
    }

    /**
     * centerCircleVisible and currentCircleVisible only affect drawing, so each setter just
     * redraws.
     */
    public void setDrawCenterCircle(boolean visible) {
        centerCircleVisible = visible;
        invalidate();
    }


    public void setDrawCurrentCircle(boolean visible) {
        currentCircleVisible = visible;
        invalidate();
    }

    /**
     * Progress 0..100 maps to 1..24 dp: 0 gives 1, 50 gives 12.5 and 100 gives 24. The brush is
     * divided by totalScale, but the cursor stays at screen size, and centerDotSize keeps its
     * value from setSourceBitmap.
     */
    public void setBrushProgress(int progress) {
        float convertedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 + (23 * (progress / 100f)), getResources().getDisplayMetrics());
        setBrushSize(convertedSize / totalScale);
        cursorSize = convertedSize + convertedSize / 4;
        touchOffset = (cursorSize / 2 + centerDotSize / 2) * (float) Math.sqrt(2);
    }

    /**
     * Extra offset of the ring from the finger; value 0 gives 5 dp.
     */
    public void setDistanceTouchWidth(int value) {
        touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 + value, getResources().getDisplayMetrics());
    }

    public void setPaintingEnable(boolean enable) {
        this.paintingEnabled = enable;
    }

    /**
     * Switches to revealing the filter. It bakes the stroke layer into the composite and drops the
     * live path and pending segments so the new color applies to them.
     */
    public void useDrawMode() {
        brushMode = 0;
        updatePaintColor();
        if (strokeBitmap != null) {
            compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
            currentPath.reset();
            currentStrokes.clear();
        }
    }

    /**
     * Same as useDrawMode, but the brush refills the stroke layer and hides the filter again.
     */
    public void useEraseMode() {
        brushMode = 1;
        updatePaintColor();
        if (strokeBitmap != null) {
            compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
            currentPath.reset();
            currentStrokes.clear();
        }
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreate(boolean isCreated) {
        created = isCreated;
    }


    /**
     * Does nothing before the first source bitmap. Otherwise it restores gesture state, returns
     * the image to fitMatrix, clears history and drops references to every layer.
     */
    public void reset() {
        if (originalBitmap != null) {
            totalScale = 1.0f;
            drawing = false;
            offsetTouchEnabled = false;
            touched = false;
            imagePoints = new float[4];
            touchX = 0.0f;
            touchY = 0.0f;
            touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            gestureState = 0;
            pinchCenter = new PointF();
            pinchStartDistance = 1;
            pendingScale = 1.0f;
            totalScale = 1.0f;
            strokeModified = false;
            paintingEnabled = true;
            setImageMatrix(fitMatrix);
            drawMatrix.set(fitMatrix);
            savedMatrix.set(drawMatrix);
            setCreate(false);
            boundsInitialized = false;
            undoStack.clear();
            redoStack.clear();
            drawingSuspended = false;
            compositeBitmap = null;
            filteredBitmap = null;
            strokeBitmap = null;
            originalBitmap = null;
            maskBitmap = null;
            maskCanvas = null;
            centerCircleVisible = false;
            currentCircleVisible = false;
        }
    }


    @Override
    public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
        this.setBrushProgress(progress);
        this.invalidate();
    }

    /**
     * Bakes a modified stroke before the size preview appears, so resizing does not restyle the
     * finished path.
     */
    @Override
    public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
        if (strokeModified) {
            compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
            currentPath.reset();
            strokeModified = false;
        }

        setDrawCenterCircle(true);
    }

    @Override
    public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {
        setDrawCenterCircle(false);
    }


    /**
     * Pops one step and rebuilds the composite from originalBitmap; the redo list keeps the popped
     * step at its old index.
     */
    @Override
    public void onUndo() {
        if (strokeBitmap != null && undoStack.size() > 0) {
            undoStack.pop();
            int count = undoStack.size();
            notifyStrokeChanged(count);
            if (count > 0) {
                compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
                compositeCanvas.drawBitmap(originalBitmap, 0, 0, bitmapPaint);
                // Replays the steps oldest first, since a Stack iterates from index 0.
                Iterator<ArrayList<HairOverlay>> iterator = undoStack.iterator();
                while (iterator.hasNext()) {
                    ArrayList<HairOverlay> overlays = iterator.next();
                    for (int i = 0; i < overlays.size(); i++) {
                        HairOverlay overlay = overlays.get(i);
                        overlay.draw(compositeCanvas);
                    }
                }
            } else {
                compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
                compositeCanvas.drawBitmap(originalBitmap, 0, 0, bitmapPaint);
            }
            currentPath.reset();
            invalidate();
        }
        notifyOperationListener();
    }

    @Override
    public void onRedo() {
        redo();
    }

    /**
     * clearRedo and clearUndo empty one list without touching the layers.
     */
    public void clearRedo() {
        redoStack.clear();
    }

    public void clearUndo() {
        if (undoStack != null) {
            undoStack.clear();
        }
    }

    /**
     * Drops the oldest redo entry, which shifts the indices that redo reads.
     */
    @Override
    public void onReset() {
        if (!redoStack.isEmpty()) {
            redoStack.remove(0);
        }
    }

    public void setOnMakeupOperationListener(BeanSelectListener listener) {
        operationListener = listener;
    }


    /**
     * Example: after 3 commits both lists hold 3 steps. After two undos the undo stack holds 1, so
     * redo pushes redoStack.get(1), the second step, and replays everything.
     */
    public void redo() {
        if (redoStack == null || (redoStack.size() <= undoStack.size())) {
            return;
        }

        int count = undoStack.size();

        ArrayList<HairOverlay> nextOperation = redoStack.get(count);
        undoStack.push(nextOperation);
        notifyStrokeChanged(undoStack.size());
        compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        compositeCanvas.drawBitmap(originalBitmap, 0, 0, bitmapPaint);
        Iterator<ArrayList<HairOverlay>> iterator = undoStack.iterator();
        while (iterator.hasNext()) {
            ArrayList<HairOverlay> overlays = iterator.next();
            for (HairOverlay overlay : overlays) {
                overlay.draw(compositeCanvas);
            }
        }
        currentPath.reset();
        invalidate();
        notifyOperationListener();
    }


    public boolean hasUndo() {
        return undoStack.size() != 0;
    }

    public void setStrokeChangeListener(ColorSelectListener listener) {
        strokeChangeListener = listener;
    }

    /**
     * Reports the current undo count to the listener.
     */
    private void notifyStrokeChanged(int count) {
        if (strokeChangeListener != null) {
            strokeChangeListener.onSelected(count);
        }
    }

    /**
     * suspendDrawing and resumeDrawing toggle the layer drawing; the base image stays visible.
     */
    public void suspendDrawing() {
        drawingSuspended = true;
        invalidate();
    }

    public void resumeDrawing() {
        drawingSuspended = false;
        invalidate();
    }


    /**
     * Brush-size preview at the view center, a dim fill under a white ring.
     */
    private void drawCenterCursor(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, cursorSize / 2, dimPaint);
        canvas.drawCircle(x, y, cursorSize / 2, centerRingPaint);
    }


    /**
     * Example: a 1000x500 bitmap in bounds 1080x1920 at the origin gets a width of 1080 and a
     * height of 540; top is (1920 - 540) / 2 = 690, giving 0, 690, 1080, 1230.
     */
    private void computeFitRect(RectF bounds) {
        fittedRect = new RectF();
        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();
        float viewWidth = bounds.width();
        float viewHeight = bounds.height();
        float fittedWidth;
        float fittedHeight;
        if ((bitmapWidth / bitmapHeight) > (viewWidth / viewHeight)) {
            fittedWidth = viewWidth;
            fittedHeight = fittedWidth / bitmapWidth * bitmapHeight;
        } else {
            fittedHeight = viewHeight;
            fittedWidth = fittedHeight / bitmapHeight * bitmapWidth;
        }
        fittedRect.left = bounds.left + (viewWidth - fittedWidth) / 2;
        fittedRect.top = bounds.top + (viewHeight - fittedHeight) / 2;
        fittedRect.right = fittedRect.left + fittedWidth;
        fittedRect.bottom = fittedRect.top + fittedHeight;
    }

    /**
     * centerX and centerY are recomputed in onDraw and used for the center preview.
     */
    private int centerX;
    private int centerY;
    private RectF cursorRect;
    private Bitmap sourceBitmap;
    private Paint indicatorPaint;
    private RectF selectionRect;
    private Paint centerRingPaint;
    private Paint dimPaint;
    private Paint borderPaint;


    public void setOverlayVisible(boolean visible) {

        overlayVisible = visible;
        invalidate();
    }

    /**
     * Path handling uses the new style at once, but the brush color changes only at the next
     * updatePaintColor call.
     */
    public void setPaintStyle(int paintStyle) {
        this.paintStyle = paintStyle;
    }


    /**
     * For style 0, draw mode clears stroke-layer pixels to reveal the filter and erase mode paints
     * opaque to hide it; the red color does not itself appear in the output. Style 1 uses
     * translucent white, multiplied in draw mode.
     */
    private void updatePaintColor() {
        if (paintStyle == 1) {
            if (brushMode == 1) {
                brushPaint.setColor(0x49FFFFFF);
                brushPaint.setXfermode(null);
            } else {
                brushPaint.setColor(0xA0FFFFFF);
                brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            }
        } else {
            if (brushMode == 1) {
                brushPaint.setColor(0xFFFF0000);
                brushPaint.setXfermode(null);
            } else {
                brushPaint.setColor(0xFFFF0000);
                brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }
    }


    @Override
    public void onBrushSizeChange(int size) {
        setBrushProgress(size);
    }

    /**
     * Same baking and preview as onStartTrackingTouch, for the SliTab slider.
     */
    @Override
    public void onSliderDown() {
        if (strokeModified) {
            compositeCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            compositeCanvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
            currentPath.reset();
            strokeModified = false;
        }
        setDrawCenterCircle(true);
    }

    @Override
    public void onSliderUp() {
        setDrawCenterCircle(false);
    }

    @Override
    public void onBrushProgressChange(int progress) {
        setBrushProgress(progress);
        invalidate();
    }

    /**
     * Tells the listener whether any undo step remains.
     */
    private void notifyOperationListener() {
        if (operationListener != null) {
            operationListener.onSelect(this, hasUndo());
        }
    }
}
