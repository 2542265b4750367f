/*
 * Holds one image item on an editing canvas that can be moved, scaled, rotated, resized by edge
 * handles, painted with brush strokes and colour-adjusted. The pixel path runs sourceBitmap to
 * undoBitmap (committed strokes) to workBitmap (undoBitmap plus the stroke in progress), and
 * getDisplayBitmap shows workBitmap unless showOriginal selects the source. Geometry lives in
 * frame, and layoutHandles derives cropRect (frame shrunk by 1.5) and the handle squares from it,
 * so every frame change must be followed by layoutHandles or by the matching offsets in moveFrame.
 * Undo and redo stacks hold resource key, bounds and rotation, and setResource restores them by
 * decoding a resource or reading bitmapCache, where applyAdjust stores its results.
 */
package com.melbera.camera.ui.stash.container.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.image.collage.geometry.GeometryUtils;
import com.melbera.camera.image.collage.templet.Line;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.model.EmojiModel.ColorAdjustment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class BrushEditor implements AdjustableItem, ContainerItem {

    /**
     * Smallest frame width that scaleFrame and the four resize methods accept, and the width
     * adjustToFit tests before replacing the frame.
     */
    public static final int minSize = AppContextHolder.getAppContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);
    /**
     * Largest frame width scaleFrame accepts (through maxFrameWidth); it carries the same 1.5
     * factor that layoutHandles uses between frame and crop.
     */
    public static final float maxSize = ImageUtils.MAX_SIZE * 1.5f;
    /**
     * Half the side of each handle square: layoutHandles extends every handle this far on both
     * sides of its anchor point, so each handle is 2 * handleSize across.
     */
    public static final int handleSize = AppContextHolder.getAppContext().getResources().getDimensionPixelSize(R.dimen.image_edit_operation_button_size);
    /**
     * A quarter of one dp in pixels; stroke widths are multiplied by it, so the default width 50
     * gives a stroke 12.5 dp wide.
     */
    public static final float unit = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 1f) * 0.25f;

    /**
     * One undo or redo entry: the resource key, a copy of the bounds and the rotation, which
     * setResource applies when the entry is popped.
     */
    public static class HistoryState {

        private long id;
        private RectF bounds;
        private float rotation;

        public HistoryState(long id, RectF bounds, float rotation) {
            this.id = id;
            // The bounds are copied because callers pass the live frame, which later moves and
            // resizes would otherwise change inside the saved entry.
            this.bounds = new RectF(bounds);
            this.rotation = rotation;
        }

    }

    /**
     * Rect returned by getBounds; placeFrame, setResource, scaleFrame and moveFrame copy frame
     * into it.
     */
    private RectF boundsCopy;
    /**
     * Angles in degrees: rawRotation sums every rotateBy delta, and rotation is the snapped value
     * used for drawing, for touch mapping and by the resize methods.
     */
    private float rotation, rawRotation;
    /**
     * Outer box of the item, 1.5 times the crop in each direction; the handles sit on its corners
     * and edge midpoints.
     */
    private RectF frame;
    /**
     * cropRect is the image area centred in frame; its integer size fixes the pixel size of every
     * bitmap built in redrawStrokes, undoStroke, setPaintMode and applyAdjust.
     */
    private RectF cropRect, bottomRightHandle, topLeftHandle, bottomLeftHandle, leftHandle, topHandle, rightMidHandle, bottomHandle;
    private int layerId;
    /**
     * Reused by getMatrix, so each call overwrites the matrix handed out by the previous one.
     */
    private Matrix rotationMatrix;
    /**
     * Key saved in history entries: a drawable resource id, a System.currentTimeMillis value set
     * by applyAdjust that indexes bitmapCache, or -1 after release.
     */
    private long resourceKey;

    /**
     * sourceBitmap is the base image the brush paints back from; workBitmap is the bitmap shown
     * while editing, rebuilt by redrawStrokes and undoStroke.
     */
    private Bitmap sourceBitmap, workBitmap;
    /**
     * Pixels of all finished strokes; finishStroke copies workBitmap into it and redrawStrokes
     * scales it into each new workBitmap.
     */
    private Bitmap undoBitmap;
    /**
     * Maps keys to bitmaps: the constructor stores the decoded resource, and applyAdjust stores a
     * copy of each adjusted source so setResource can fall back to it.
     */
    private Map<Long, Bitmap> bitmapCache;

    private Paint bitmapPaint, brushPaint;
    /**
     * MULTIPLY is used by the normal brush, DST_ATOP by paint-back without blur and DST_OVER by
     * paint-back with blur; setBlurMode and setPaintMode pick among them.
     */
    private PorterDuffXfermode multiplyMode, dstAtopMode, dstOverMode;

    /**
     * Stroke in progress, in crop-local unrotated coordinates built by moveBrush and quadBrush;
     * finishStroke stores a copy and resets it.
     */
    private Path currentPath;

    /**
     * Live colour settings written by the setAdjust methods; they change no pixels until
     * applyAdjust bakes them in.
     */
    private ColorAdjustment adjustParams;
    /**
     * Snapshots added by pushAdjust; popAdjust restores the entry before the last one. It stays
     * null until the first pushAdjust.
     */
    private ArrayList<ColorAdjustment> adjustHistory;

    /**
     * Both stacks are created on first push, so undo and redo check for null before popping.
     */
    private Stack<HistoryState> undoStack, redoStack;

    /**
     * Finished strokes, each with its own paint copy, which undoStroke replays over sourceBitmap.
     */
    private ArrayList<StrokePath> strokePaths;

    /**
     * Canvas on the current workBitmap, created again every time workBitmap is replaced.
     */
    private Canvas drawCanvas;

    // blurMode 1 gives the brush a soft edge; paintMode 1 paints the source bitmap back in
    private int strokeWidth = 50,
            blurMode = 0,
            paintMode = 0;
    /**
     * showOriginal makes getDisplayBitmap return sourceBitmap. While firstEdit is true,
     * applyAdjust and release do not recycle sourceBitmap, which after construction is also the
     * bitmap held in bitmapCache.
     */
    private boolean showOriginal = false, firstEdit = true;
    private int resourceId = -1;

    /**
     * Flag set and read through setTouched and isTouched; nothing in this class acts on it.
     */
    private boolean touched;
    private int layerIndex;

    /**
     * Frame size set by placeFrame: the decoded bitmap size times 1.5, so that layoutHandles
     * yields a crop of the bitmap's own size.
     */
    public final float baseWidth, baseHeight;
    /**
     * maxFrameWidth is the width limit in scaleFrame; flipScaleX and flipScaleY only store the
     * values given to flip for the getters.
     */
    private float maxFrameWidth, flipScaleX, flipScaleY;
    private BlurMaskFilter blurFilter;
    /**
     * stickyMatrix from the previous adjustToFit call; while it is null, adjustToFit takes its
     * first branch.
     */
    private Matrix baseMatrix;

    /**
     * Decodes the resource, caches it under its id, centres a frame of base size on (x, y) and
     * starts the brush in normal mode with width 50.
     */
    public BrushEditor(float x, float y, int sourceId, int cachedId, int layerId) {
        boundsCopy = new RectF();

        this.layerId = layerId;

        resourceId = sourceId;
        rotation = 0;
        rawRotation = rotation;
        rotationMatrix = new Matrix();
        frame = new RectF();
        cropRect = new RectF();
        bottomRightHandle = new RectF();
        topLeftHandle = new RectF();
        bottomLeftHandle = new RectF();
        leftHandle = new RectF();
        topHandle = new RectF();
        rightMidHandle = new RectF();
        bottomHandle = new RectF();

        touched = false;

        // The lines below read this bitmap's width and config, so sourceId must decode to a
        // bitmap.
        sourceBitmap = BitmapFactory.decodeResource(AppContextHolder.getAppContext().getResources(), sourceId);

        bitmapCache = new HashMap<>();
        resourceKey = resourceId;
        bitmapCache.put(resourceKey, sourceBitmap);

        // Example: a 200x100 bitmap gives a 300x150 frame, and layoutHandles then makes a 200x100
        // crop.
        baseWidth = sourceBitmap.getWidth() * 1.5f;
        baseHeight = sourceBitmap.getHeight() * 1.5f;
        maxFrameWidth = maxSize;
        flipScaleX = 1f;
        flipScaleY = 1f;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(strokeWidth * unit);
        // Normal mode draws this colour with MULTIPLY; setBlurMode and setPaintMode switch colour
        // and mode together.
        brushPaint.setColor(0xffffff);
        multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        brushPaint.setXfermode(multiplyMode);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
        dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

        currentPath = new Path();

        adjustParams = new ColorAdjustment(0f, 1f, 1f, 0f);

        // placeFrame sets frame, cropRect and handles, which the brush and resize code read; the
        // copies below do not depend on it.
        placeFrame(x, y);
        // Both start as mutable copies at the bitmap's own pixel size; redrawStrokes later
        // rebuilds workBitmap at the crop size.
        undoBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

    }

    /**
     * Centres a baseWidth x baseHeight frame on (x, y); with x = 500 and baseWidth = 300, left is
     * 350 and right 650.
     */
    private void placeFrame(float x, float y) {
        frame.left = x - baseWidth / 2;
        frame.top = y - baseHeight / 2;
        frame.right = frame.left + baseWidth;
        frame.bottom = frame.top + baseHeight;
        boundsCopy.set(frame);
        layoutHandles();
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Loads resId while keeping the current frame and rotation.
     */
    public void redrawResource(int resId) {
        setResource(resId, frame, rotation);
    }

    /**
     * Restores a history entry. Key -1 releases all bitmaps; the same key with a live workBitmap
     * changes geometry only; any other key reloads the bitmaps and clears adjustHistory. In every
     * non -1 case the frame, handles, boundsCopy and rotation are set from the arguments.
     */
    public void setResource(long res, RectF bounds, float rotation) {
        if (res == -1) {
            resourceId = -1;
            resourceKey = -1;

            release();
        } else {
            // Same key with a live workBitmap: bitmaps and strokes are kept, and only the geometry
            // below is applied.
            if (resourceKey == res && workBitmap != null) {

            } else {
                resourceKey = res;

                // Tried first as a drawable resource; the cache lookup runs only when this returns
                // null or a recycled bitmap.
                Bitmap resBitmap = BitmapFactory.decodeResource(AppContextHolder.getAppContext().getResources(), (int)res);
                if (resBitmap != null && !resBitmap.isRecycled()) {
                    sourceBitmap = resBitmap;
                    resourceId = (int)resourceKey;
                } else {
                    resBitmap = bitmapCache.get(resourceKey);
                    if (resBitmap != null && !resBitmap.isRecycled()) {
                        // A copy is taken so that recycling sourceBitmap later leaves the cached
                        // entry usable.
                        sourceBitmap = resBitmap.copy(resBitmap.getConfig(), true);
                    }
                }

                // If neither lookup yields a bitmap, sourceBitmap keeps its previous value and
                // these copies are made from it.
                undoBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

                if (adjustHistory != null) adjustHistory.clear();
            }

            // layoutHandles must follow the frame change so cropRect and handles match, and
            // boundsCopy is updated after it.
            frame.set(bounds);
            layoutHandles();
            boundsCopy.set(frame);

            this.rotation = rotation;
        }

    }

    /**
     * pushRedoState runs before setResource, so it records the key, frame and rotation as they are
     * before the popped entry is applied.
     */
    public void undo() {
        if (undoStack != null && !undoStack.isEmpty()) {
            HistoryState history = undoStack.pop();
            pushRedoState();
            setResource(history.id, history.bounds, history.rotation);
        }
    }

    /**
     * Mirror of undo: the current state goes onto the undo stack before the popped redo entry is
     * applied.
     */
    public void redo() {
        if (redoStack != null && !redoStack.isEmpty()) {
            HistoryState history = redoStack.pop();
            pushUndoState();
            setResource(history.id, history.bounds, history.rotation);
        }
    }

    /**
     * Pushes an entry with key -1; popping it in undo or redo makes setResource release the
     * bitmaps.
     */
    public void pushBlankState() {
        if (undoStack == null) {
            undoStack = new Stack<>();
        }

        undoStack.push(new HistoryState(-1, null, 0f));
    }

    /**
     * Pushes an entry the caller built, such as one taken earlier with snapshot.
     */
    public void pushState(HistoryState state) {
        if (undoStack == null) {
            undoStack = new Stack<>();
        }

        undoStack.push(state);
    }

    /**
     * HistoryState copies frame, so later frame edits leave this entry unchanged.
     */
    public void pushUndoState() {
        if (undoStack == null) {
            undoStack = new Stack<>();
        }

        undoStack.push(new HistoryState(resourceKey, frame, rotation));
    }

    public void pushRedoState() {
        if (redoStack == null) {
            redoStack = new Stack<>();
        }

        redoStack.push(new HistoryState(resourceKey, frame, rotation));
    }

    public void clearRedo() {
        if (redoStack != null && !redoStack.isEmpty()) redoStack.clear();
    }

    public void clearUndo() {
        if (undoStack != null && !undoStack.isEmpty()) undoStack.clear();
    }

    /**
     * Captures the current state without pushing it, for a later pushState.
     */
    public HistoryState snapshot() {
        return new HistoryState(resourceKey, frame, rotation);
    }

    /**
     * Rebuilds workBitmap at the crop's integer size: undoBitmap scaled to fill it, then the
     * stroke in progress on top. A crop of 200.7x100.2 gives 200x100; with a zero size nothing
     * happens and the old workBitmap stays.
     */
    public void redrawStrokes() {
        int finalWidth = (int)cropRect.width();
        int finalHeight = (int)cropRect.height();

        if (finalWidth > 0 && finalHeight > 0) {
            Bitmap.Config config = workBitmap.getConfig();
            // The old workBitmap is recycled, so a bitmap obtained earlier from getDisplayBitmap
            // must not be drawn after this call.
            workBitmap.recycle();
            workBitmap = Bitmap.createBitmap(finalWidth, finalHeight, config);
            drawCanvas = new Canvas(workBitmap);
            drawCanvas.drawBitmap(undoBitmap, null, new Rect(0, 0, finalWidth, finalHeight), bitmapPaint);
            // The whole path is drawn with the current brushPaint, so a mode or width change
            // during a stroke affects all of it.
            drawCanvas.drawPath(currentPath, brushPaint);
        }
    }

    @Override
    public void moveBrush(float x, float y) {
        Matrix matrix = new Matrix();
        // The hosts give touch points relative to the crop's top-left, so the pivot is half the crop
        // size. Rotating by -rotation undoes the on-screen rotation. With rotation 90 on a 200x100
        // crop, the pivot is (100,50).
        matrix.setRotate(-rotation, cropRect.width() / 2f, cropRect.height() / 2f);

        float[] srcPt = new float[]{x, y};
        float[] dstPt = new float[2];

        matrix.mapPoints(dstPt, srcPt);

        // Each press starts a new subpath in the same Path, which stays shared until finishStroke
        // resets it.
        currentPath.moveTo(dstPt[0], dstPt[1]);
        redrawStrokes();
    }

    /**
     * Maps both points like moveBrush and curves to their midpoint with the first as control, so a
     * chain of calls gives a smooth line. At rotation 0, (10,10) and (20,30) give control (10,10)
     * and end (15,20).
     */
    @Override
    public void quadBrush(float x1, float y1, float x2, float y2) {
        Matrix matrix = new Matrix();
        // Same pivot as moveBrush, so all points of a stroke share one coordinate system.
        matrix.setRotate(-rotation, cropRect.width() / 2f, cropRect.height() / 2f);

        float[] srcPt1 = new float[]{x1, y1};
        float[] srcPt2 = new float[]{x2, y2};
        float[] dstPt1 = new float[2];
        float[] dstPt2 = new float[2];

        matrix.mapPoints(dstPt1, srcPt1);
        matrix.mapPoints(dstPt2, srcPt2);

        currentPath.quadTo(dstPt1[0], dstPt1[1], (dstPt1[0] + dstPt2[0]) / 2f, (dstPt1[1] + dstPt2[1]) / 2f);
        redrawStrokes();
    }

    /**
     * StrokePath copies the path and paint, which is why it is added before reset. undoBitmap then
     * takes the pixels of the last redraw, which become the base for the next stroke.
     */
    @Override
    public void finishStroke() {
        if (strokePaths == null) strokePaths = new ArrayList<>();
        strokePaths.add(new StrokePath(currentPath, brushPaint));
        currentPath.reset();
        undoBitmap.recycle();
        undoBitmap = workBitmap.copy(workBitmap.getConfig(), true);
    }

    @Override
    public void pushAdjust() {
        if (adjustHistory == null) adjustHistory = new ArrayList<>();
        // A copy is stored because adjustParams keeps changing through the setAdjust methods.
        adjustHistory.add(new ColorAdjustment(adjustParams));
    }

    /**
     * Restores the entry before the last and removes the last. With [a, b, c] the params become b
     * and the list [a, b]; with one entry they reset to the constructor values and the list
     * empties. pushAdjust must have run once, since the list starts null.
     */
    @Override
    public void popAdjust() {
        if (adjustHistory.size() - 2 < 0) adjustParams.set(0f, 1f, 1f, 0f);
        else adjustParams.set(adjustHistory.get(adjustHistory.size() - 2));
        if (adjustHistory.size() - 1 >= 0) adjustHistory.remove(adjustHistory.get(adjustHistory.size() - 1));
    }

    @Override
    public void undoStroke() {
        // Nothing happens when strokePaths is null or empty.
        if (strokePaths != null && strokePaths.size() - 1 >= 0) {
            strokePaths.remove(strokePaths.get(strokePaths.size() - 1));
            // With no strokes left, resetStrokes also returns the brush to normal mode, no blur
            // and width 50.
            if (strokePaths.size() == 0) resetStrokes();
            else {
                // With strokes left, the image is rebuilt from sourceBitmap at crop size and every
                // remaining stroke is replayed with the paint it was drawn with.
                Bitmap.Config config = workBitmap.getConfig();
                workBitmap.recycle();
                workBitmap = Bitmap.createBitmap((int)cropRect.width(), (int)cropRect.height(), config);
                drawCanvas = new Canvas(workBitmap);
                drawCanvas.drawBitmap(
                        sourceBitmap,
                        null,
                        new Rect(0, 0, (int)cropRect.width(), (int)cropRect.height()),
                        bitmapPaint
                );
                if (strokePaths != null) {
                    for (StrokePath strokePath : strokePaths) drawCanvas.drawPath(strokePath.path, strokePath.paint);
                }

                // The replayed result becomes the committed base, so the next redrawStrokes starts
                // from it.
                undoBitmap.recycle();
                undoBitmap = workBitmap.copy(workBitmap.getConfig(), true);
            }

        }

    }

    /**
     * The setAdjust methods only store values; applyAdjust turns them into pixels.
     */
    @Override
    public void setAdjustBrightness(float brightness) {
        adjustParams.brightness = brightness;
    }

    @Override
    public void setAdjustSaturation(float saturation) {
        adjustParams.saturation = saturation;
    }

    @Override
    public void setAdjustContrast(float contrast) {
        adjustParams.contrast = contrast;
    }

    @Override
    public void setAdjustAlpha(float alpha) {
        adjustParams.alpha = alpha;
    }

    /**
     * Width is in quarter-dp units: 40 gives a 10 dp stroke, and with blur on, a blur radius of 5
     * dp. If the filter constructor throws, the try block leaves the previous filter on the paint.
     */
    @Override
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        brushPaint.setStrokeWidth(strokeWidth * unit);

        if (blurMode == 1) {
            try {
                blurFilter = new BlurMaskFilter(brushPaint.getStrokeWidth() / 2f, BlurMaskFilter.Blur.NORMAL);
                brushPaint.setMaskFilter(blurFilter);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the mask filter and picks mode and colour from both flags: blur with paint-back uses
     * DST_OVER, paint-back alone uses DST_ATOP, and either flag value with normal paint uses
     * MULTIPLY. The shader is left to setPaintMode.
     */
    @Override
    public void setBlurMode(int mode) {
        blurMode = mode;
        if (blurMode == 1) {
            try {
                blurFilter = new BlurMaskFilter(brushPaint.getStrokeWidth() / 2f, BlurMaskFilter.Blur.NORMAL);
                brushPaint.setMaskFilter(blurFilter);
            } catch (Exception ignored) {
            }
            if (paintMode == 1) {
                brushPaint.setXfermode(dstOverMode);
                brushPaint.setColor(0xffffffff);
            } else {
                brushPaint.setXfermode(multiplyMode);
                brushPaint.setColor(0xffffff);
            }

        } else {
            brushPaint.setMaskFilter(null);
            if (paintMode == 1) {
                brushPaint.setXfermode(dstAtopMode);
                brushPaint.setColor(0xffffffff);
            } else {
                brushPaint.setXfermode(multiplyMode);
                brushPaint.setColor(0xffffff);
            }
        }
    }

    /**
     * Mode 1 fills strokes with sourceBitmap through a shader, so pixels come from the source at
     * the same crop-local positions. Mode 0 removes the shader and uses MULTIPLY. The mask and
     * colour follow blurMode as in setBlurMode.
     */
    @Override
    public void setPaintMode(int mode) {
        paintMode = mode;
        if (paintMode == 1) {
            // The source is scaled to the crop size at this moment, so cropRect must be at least 1
            // px each way; if the crop later changes size, the shader keeps this size until
            // setPaintMode runs again.
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(
                    sourceBitmap,
                    (int)cropRect.width(),
                    (int)cropRect.height(),
                    true);
            // CLAMP repeats the edge pixels of the scaled source for any stroke part outside the
            // crop.
            brushPaint.setShader(new BitmapShader(sizedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            if (blurMode == 1) {

                float radius = brushPaint.getStrokeWidth() / 2;

                // Width 0 would give radius 0, so 2 is used instead; normal mode below uses a
                // floor of 1.
                if (radius <= 0) radius = 2;

                blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                brushPaint.setMaskFilter(blurFilter);
                brushPaint.setXfermode(dstOverMode);
                brushPaint.setColor(0xffffffff);
            } else {
                brushPaint.setMaskFilter(null);
                brushPaint.setXfermode(dstAtopMode);
                brushPaint.setColor(0xffffffff);
            }
        } else {
            brushPaint.setShader(null);
            brushPaint.setXfermode(multiplyMode);
            if (blurMode == 1) {
                float radius = Math.max(1, brushPaint.getStrokeWidth() / 2);
                blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                brushPaint.setMaskFilter(blurFilter);
                brushPaint.setColor(0xffffff);
            } else {
                brushPaint.setMaskFilter(null);
                brushPaint.setColor(0xffffff);
            }

        }

    }

    @Override
    public void resetAll() {
        // Clears the colour settings, then the strokes, which also resets the brush.
        clearAdjust();
        resetStrokes();
    }

    @Override
    public void clearAdjust() {
        adjustParams.set(0f, 1f, 1f, 0f);
        if (adjustHistory != null) adjustHistory.clear();
    }

    /**
     * Restores undoBitmap from sourceBitmap and resets the brush to defaults. setPaintMode(0)
     * removes the shader and setBlurMode(0) the mask, so setStrokeWidth(50) runs with blur off and
     * builds no filter. Clearing the strokes before redrawStrokes rebuilds workBitmap from the
     * clean undoBitmap.
     */
    @Override
    public void resetStrokes() {
        undoBitmap.recycle();
        undoBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        setPaintMode(0);
        setBlurMode(0);
        setStrokeWidth(50);
        if (strokePaths != null) strokePaths.clear();
        redrawStrokes();
    }

    /**
     * applyAdjust runs first, so the current workBitmap with its strokes passes through the colour
     * settings into a new sourceBitmap. Work and undo bitmaps then restart from it, with neutral
     * settings, default brush and no stroke or adjust history.
     */
    @Override
    public void resetEdit() {
        applyAdjust();
        Bitmap.Config workConfig = workBitmap.getConfig();
        workBitmap.recycle();
        // Copied in the old workBitmap's config, read before recycling.
        workBitmap = sourceBitmap.copy(workConfig, true);
        undoBitmap.recycle();
        undoBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

        adjustParams.set(0f, 1f, 1f, 0f);

        setPaintMode(0);
        setBlurMode(0);
        setStrokeWidth(50);

        if (strokePaths != null) strokePaths.clear();
        if (adjustHistory != null) adjustHistory.clear();

        redrawStrokes();
    }

    /**
     * Frees the bitmaps and sets both keys to -1; sourceBitmap is freed only after the first
     * applyAdjust. Calls that read workBitmap or undoBitmap fail until setResource loads a key
     * again.
     */
    @Override
    public void release() {
        if (firstEdit == false && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (undoBitmap != null && !undoBitmap.isRecycled()) {
            undoBitmap.recycle();
            undoBitmap = null;
        }

        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
            workBitmap = null;
        }

        resourceId = -1;
        resourceKey = -1;
    }

    @Override
    public int getType() {
        return 7;
    }

    /**
     * Returns the live rect, not a copy, so caller changes alter the item.
     */
    @Override
    public RectF getBounds() {
        return boundsCopy;
    }

    /**
     * Draws workBitmap through a combined colour matrix into a new crop-sized sourceBitmap and
     * caches a copy under a new time-based key. The matrices apply in order: the brightness value
     * given as the angle to ColorMatrix.setRotate, then saturation, then RGB scaled by contrast
     * and alpha by 1 - alpha (alpha 0.25 scales it by 0.75).
     */
    public void applyAdjust() {

        Bitmap previousSource = null;
        // The first call leaves the old source unrecycled, since that is the constructor bitmap
        // also held in bitmapCache.
        if (firstEdit) {
            firstEdit = false;
        } else {
            previousSource = sourceBitmap;
        }

        try {

            sourceBitmap = Bitmap.createBitmap(
                    (int)cropRect.width(),
                    (int)cropRect.height(),
                    sourceBitmap.getConfig());
            // The old source is recycled only after the new bitmap exists; if createBitmap throws,
            // the catch leaves sourceBitmap as it was.
            if (previousSource != null) previousSource.recycle();

            // This local canvas hides the field, which still draws on workBitmap.
            Canvas drawCanvas = new Canvas(sourceBitmap);
            ColorMatrix brightnessMatrix = new ColorMatrix();
            brightnessMatrix.setRotate(0, adjustParams.brightness);
            brightnessMatrix.setRotate(1, adjustParams.brightness);
            brightnessMatrix.setRotate(2, adjustParams.brightness);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(adjustParams.saturation);
            ColorMatrix opacityMatrix = new ColorMatrix();
            opacityMatrix.setScale(adjustParams.contrast, adjustParams.contrast, adjustParams.contrast, 1f - adjustParams.alpha);
            ColorMatrix combinedMatrix = new ColorMatrix();
            combinedMatrix.postConcat(brightnessMatrix);
            combinedMatrix.postConcat(saturationMatrix);
            combinedMatrix.postConcat(opacityMatrix);

            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            imagePaint.setFilterBitmap(true);
            imagePaint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
            drawCanvas.drawBitmap(
                    workBitmap,
                    null,
                    new Rect(0, 0, (int)cropRect.width(), (int)cropRect.height()),
                    imagePaint
            );

            // The new key makes pushUndoState and snapshot record this result, and setResource
            // finds it in bitmapCache.
            resourceKey = System.currentTimeMillis();
            bitmapCache.put(resourceKey, sourceBitmap.copy(sourceBitmap.getConfig(), true));

        } catch (Exception e) {

        }

    }

    @Override
    public ColorAdjustment getAdjustParams() {
        return adjustParams;
    }

    /**
     * Both bitmaps are replaced by later edits, so callers fetch the bitmap again rather than keep
     * it.
     */
    @Override
    public Bitmap getDisplayBitmap() {
        return showOriginal ? sourceBitmap : workBitmap;
    }

    /**
     * Half of the stroke's pixel width, e.g. width 50 gives 6.25 dp.
     */
    @Override
    public float getStrokeRadius() {
        return brushPaint.getStrokeWidth() / 2f;
    }

    @Override
    public void setShowOriginal(boolean show) {
        showOriginal = show;
    }

    @Override
    public boolean isShowOriginal() {
        return showOriginal;
    }

    @Override
    public float getBrightness() {
        return adjustParams.brightness;
    }

    @Override
    public float getSaturation() {
        return adjustParams.saturation;
    }

    @Override
    public float getContrast() {
        return adjustParams.contrast;
    }

    @Override
    public float getAlpha() {
        return adjustParams.alpha;
    }

    @Override
    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public int getBlurMode() {
        return blurMode;
    }

    @Override
    public int getPaintMode() {
        return paintMode;
    }

    /**
     * Snaps to a multiple of 90 within 3 degrees. Java's % keeps the dividend's sign: raw 91 gives
     * remainder 1 and rotation 90; raw 88 gives 88, over 87, so 90; raw -179 gives -89, so -180;
     * raw 45 stays 45. rawRotation keeps the unsnapped sum, so a slow drag can leave the snap
     * zone.
     */
    @Override
    public void rotateBy(float theta) {
        rawRotation += theta;

        float remainder = rawRotation % 90;

        if (Math.abs(remainder) >= 0 && Math.abs(remainder) < 3) {
            rotation = rawRotation - remainder;
        } else if (Math.abs(remainder) > 87) {
            if(remainder > 0) {
                rotation = (rawRotation + 90) - remainder;
            } else {
                rotation = (rawRotation - 90) - remainder;
            }
        } else {
            rotation = rawRotation;
        }
    }

    /**
     * Sets both angles so snapping restarts from this exact value.
     */
    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        rawRotation = this.rotation;
    }

    /**
     * Stores a scale per axis; only getScaleX and getScaleY read these values.
     */
    @Override
    public void flip(boolean forX, float scale) {
        if (forX) flipScaleX = scale;
        else flipScaleY = scale;
    }

    @Override
    public float getScaleX() {
        return flipScaleX;
    }

    @Override
    public float getScaleY() {
        return flipScaleY;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public RectF getFrame() {
        return frame;
    }

    @Override
    public RectF getRotateHandle() {
        return bottomRightHandle;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    public RectF getSettingHandle() {
        return bottomLeftHandle;
    }

    @Override
    public RectF getCloseHandle() {
        return topLeftHandle;
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Rotates by the negative angle about the frame centre, the same sign moveBrush uses when
     * mapping touches.
     */
    @Override
    public Matrix getMatrix() {
        rotationMatrix.setRotate(-rotation, frame.centerX(), frame.centerY());
        return rotationMatrix;
    }

    /**
     * Scales about the centre and keeps the result only if its width is within [minSize,
     * maxFrameWidth]; 300 wide at s = 1.2 gives 360. frame becomes a new RectF, so a rect returned
     * earlier by getFrame stops tracking it.
     */
    @Override
    public void scaleFrame(float s) {
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(s, s, frame.centerX(), frame.centerY());
        RectF newFrame = new RectF();
        scaleMatrix.mapRect(newFrame, frame);

        if (newFrame.width() >= minSize && newFrame.width() <= maxFrameWidth) {
            frame = newFrame;
            boundsCopy.set(frame);
            layoutHandles();
        }
    }

    /**
     * Maps rect, not frame, scaled about the current frame centre into frame: rect (0,0,100,100),
     * centre (50,50) and scale 2 give (-50,-50,150,150).
     */
    @Override
    public void scaleToRect(RectF rect, float scale) {
        Matrix startMatrix = new Matrix();
        startMatrix.setScale(scale, scale, frame.centerX(), frame.centerY());
        startMatrix.mapRect(frame, rect);
        layoutHandles();
    }

    /**
     * Offsets the frame, crop and every handle by the same amount instead of calling
     * layoutHandles, keeping their relative layout.
     */
    @Override
    public void moveFrame(float dx, float dy) {
        frame.offset(dx, dy);
        cropRect.offset(dx, dy);
        bottomRightHandle.offset(dx, dy);
        topLeftHandle.offset(dx, dy);
        bottomLeftHandle.offset(dx, dy);
        leftHandle.offset(dx, dy);
        rightMidHandle.offset(dx, dy);
        topHandle.offset(dx, dy);
        bottomHandle.offset(dx, dy);
        boundsCopy.set(frame);
    }

    /**
     * Sets frame to rect shifted by (-offsetX, -offsetY), keeping rect's size.
     */
    @Override
    public void translateFrame(RectF rect, float offsetX, float offsetY) {
        frame.left = rect.left - offsetX;
        frame.right = rect.right - offsetX;
        frame.top = rect.top - offsetY;
        frame.bottom = rect.bottom - offsetY;
        layoutHandles();
    }

    /**
     * Moves and scales the frame in line with a matrix outside this class, working in coordinates
     * relative to offset. Only a uniform scale s and a centre shift are kept from the mapped box,
     * so the frame keeps its aspect ratio; stickerMatrix is overwritten with that scale. The first
     * call measures against preRect-to-rect; later calls use the change since the last
     * stickyMatrix.
     */
    @Override
    public void adjustToFit(RectF preRect, RectF rect, Matrix stickyMatrix, Matrix stickerMatrix, RectF offset) {
        if (baseMatrix == null) {
            RectF delta = new RectF();
            RectF startRect = new RectF(frame);
            startRect.offset(-offset.left, -offset.top);
            RectF targetRect = new RectF(rect);
            targetRect.offset(-offset.left, -offset.top);
            // Builds the map from preRect onto rect: scale by the width ratio about preRect's
            // centre, then move the centres together; it is then inverted.
            float scaleFactor = targetRect.width() / preRect.width();
            Matrix transform = new Matrix();
            transform.postScale(scaleFactor, scaleFactor, preRect.centerX(), preRect.centerY());
            transform.postTranslate(targetRect.centerX()-preRect.centerX(), targetRect.centerY()-preRect.centerY());
            transform.invert(transform);
            Matrix combined = new Matrix(stickyMatrix);
            combined.preConcat(transform);
            combined.mapRect(delta, startRect);
            // s is the width ratio of the mapped box, e.g. 150 from 100 gives 1.5; the shift is
            // how far its centre moved.
            float s = delta.width() / startRect.width();
            float shiftX = delta.centerX() - startRect.centerX();
            float shiftY = delta.centerY()- startRect.centerY();
            stickerMatrix.reset();
            stickerMatrix.setScale(s, s, startRect.centerX(), startRect.centerY());
            stickerMatrix.mapRect(delta, startRect);
            delta.offset(offset.left, offset.top);
            delta.offset(shiftX, shiftY);

            // The test reads the frame before replacement, so a frame already below minSize stays
            // fixed.
            if (frame.width() >= minSize) {
                frame = delta;
                layoutHandles();
            }

            baseMatrix = new Matrix();
            baseMatrix.set(stickyMatrix);
        } else {
            RectF delta = new RectF();
            RectF startRect = new RectF(frame);
            startRect.offset(-offset.left, -offset.top);
            // In-place inversion is harmless since baseMatrix is set again at the end;
            // stickyMatrix times this inverse is the change since the previous call.
            baseMatrix.invert(baseMatrix);
            Matrix transform = new Matrix(stickyMatrix);
            transform.preConcat(baseMatrix);
            transform.mapRect(delta, startRect);
            float s = delta.width() / startRect.width();
            float shiftX = delta.centerX() - startRect.centerX();
            float shiftY = delta.centerY() - startRect.centerY();
            stickerMatrix.reset();
            stickerMatrix.setScale(s, s, startRect.centerX(), startRect.centerY());
            stickerMatrix.mapRect(delta, startRect);
            delta.offset(offset.left, offset.top);
            delta.offset(shiftX, shiftY);

            if (frame.width() >= minSize) {
                frame = delta;
                layoutHandles();
            }

            baseMatrix.set(stickyMatrix);
        }
    }

    /**
     * Both points are read relative to the frame centre. s is the distance ratio: from 100 to 200
     * px gives 2. If the first point sits on the centre, s is infinite or NaN and scaleFrame's
     * range test rejects it.
     */
    @Override
    public void rotateAndScale(float x1, float y1, float x2, float y2) {
        float px = frame.centerX();
        float py = frame.centerY();

        float vx1 = x1 - px;
        float vy1 = y1 - py;
        float vx2 = x2 - px;
        float vy2 = y2 - py;

        float s = (float)(Math.sqrt(vx2 * vx2 + vy2 * vy2) / Math.sqrt(vx1 * vx1 + vy1 * vy1));

        // Angles are measured from the ray toward (px + 1, py); the sign is set by quadrant below,
        // since angleBetween alone gives no side.
        double angle1 = GeometryUtils.angleBetween(
                px,
                py,
                x1,
                y1,
                px + 1,
                py
        );

        double angle2 = GeometryUtils.angleBetween(
                px,
                py,
                x2,
                y2,
                px + 1,
                py
        );

        int quadrant1 = GeometryUtils.quadrant(vx1, vy1);
        int quadrant2 = GeometryUtils.quadrant(vx2, vy2);

        // Negated when GeometryUtils.quadrant returns 1 or 2, so the two angles share one signed
        // scale before subtracting.
        if (quadrant1 == 1 || quadrant1 == 2) {
            angle1 = -angle1;
        }

        if (quadrant2 == 1 || quadrant2 == 2) {
            angle2 = -angle2;
        }

        double delta = angle2 - angle1;

        // Scale and rotation apply separately: a scale rejected by scaleFrame still leaves the
        // rotation applied.
        scaleFrame(s);
        rotateBy((float)delta);
    }

    /**
     * Rebuilds crop and handles from frame: the crop is the frame divided by 1.5 and centred, so
     * frame (0,0,300,150) gives crop (50,25,250,125). Handles are squares centred on the
     * bottom-right, bottom-left and top-left corners and on the four edge midpoints; the top-right
     * corner has none.
     */
    private void layoutHandles() {
        float newW, newH;
        newW = frame.width() / 1.5f;
        newH = frame.height() / 1.5f;

        cropRect.left = (float)(frame.centerX() - newW * 0.5);
        cropRect.top = (float)(frame.centerY() - newH * 0.5);
        cropRect.right = cropRect.left + newW;
        cropRect.bottom = cropRect.top + newH;

        bottomRightHandle.left = frame.right - handleSize;
        bottomRightHandle.top = frame.bottom - handleSize;
        bottomRightHandle.right = frame.right + handleSize;
        bottomRightHandle.bottom = frame.bottom + handleSize;

        bottomLeftHandle.left = frame.left - handleSize;
        bottomLeftHandle.top = frame.bottom - handleSize;
        bottomLeftHandle.right = frame.left + handleSize;
        bottomLeftHandle.bottom = frame.bottom + handleSize;

        topLeftHandle.left = frame.left - handleSize;
        topLeftHandle.top = frame.top - handleSize;
        topLeftHandle.right = frame.left + handleSize;
        topLeftHandle.bottom = frame.top + handleSize;

        leftHandle.left = frame.left - handleSize;
        leftHandle.top = (frame.top + frame.bottom) / 2f - handleSize;
        leftHandle.right = frame.left + handleSize;
        leftHandle.bottom = (frame.top + frame.bottom) / 2f + handleSize;

        rightMidHandle.left = frame.right - handleSize;
        rightMidHandle.top = (frame.top + frame.bottom) / 2f - handleSize;
        rightMidHandle.right = frame.right + handleSize;
        rightMidHandle.bottom = (frame.top + frame.bottom) / 2f + handleSize;

        topHandle.left = (frame.left + frame.right) / 2f - handleSize;
        topHandle.top = frame.top - handleSize;
        topHandle.right = (frame.left + frame.right) / 2f + handleSize;
        topHandle.bottom = frame.top + handleSize;

        bottomHandle.left = (frame.left + frame.right) / 2f - handleSize;
        bottomHandle.top = frame.bottom - handleSize;
        bottomHandle.right = (frame.left + frame.right) / 2f + handleSize;
        bottomHandle.bottom = frame.bottom + handleSize;
    }

    /**
     * Moves the left edge (corners A and C) by delta along the rotated frame. At rotation 0 the
     * top edge is horizontal, so targetX = delta: frame (0,0,300,150) with delta 20 becomes
     * (20,0,300,150), width 280.
     */
    @Override
    public void resizeLeft(float delta) {
        float[] rawPtA = new float[]{frame.left, frame.top};
        float[] rawPtB = new float[]{frame.right, frame.top};
        float[] rawPtC = new float[]{frame.left, frame.bottom};
        float[] rawPtD = new float[]{frame.right, frame.bottom};
        float[] ptA = new float[2];
        float[] ptB = new float[2];
        float[] ptC = new float[2];
        float[] ptD = new float[2];
        Matrix rotMat = new Matrix();
        // Corners are rotated to their on-screen positions so the shift can follow the rotated
        // edge.
        rotMat.postRotate(getRotation(), frame.centerX(), frame.centerY());
        rotMat.mapPoints(ptA, rawPtA);
        rotMat.mapPoints(ptB, rawPtB);
        rotMat.mapPoints(ptC, rawPtC);
        rotMat.mapPoints(ptD, rawPtD);

        // The y values are negated so the line is expressed with y pointing up, the form lineAngle
        // takes.
        Line topLine = new Line(ptA[0], -ptA[1], ptB[0], -ptB[1]);

        double targetX = 0;
        double targetY = 0;

        if (topLine.isHorizontal()) {
            targetX = delta;
        } else if (topLine.isVertical()) {
            targetY = delta;
        } else {
            // lineAngle gives the top edge's direction in degrees, and the branches below turn it
            // into x and y shares of delta for each 90-degree range.
            double topLineHypotenuse = GeometryUtils.lineAngle(
                    topLine,
                    GeometryUtils.quadrant(
                            ptA[0] - ptB[0],
                            ptA[1] - ptB[1]));

            if (topLineHypotenuse < 90) {
                double topLineAngle = Math.toRadians(topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 180) {
                double topLineAngle = Math.toRadians(180 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 270) {
                double topLineAngle = Math.toRadians(270 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.sin(topLineAngle);
                    targetY = -delta * Math.cos(topLineAngle);
                } else {
                    targetX = delta * Math.sin(topLineAngle);
                    targetY = -delta * Math.cos(topLineAngle);
                }
            } else {
                double topLineAngle = Math.toRadians(360 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            }
        }

        float[] tmpA = new float[2];
        float[] tmpB = new float[2];

        tmpA[0] = ptA[0] + (float)targetX;
        tmpA[1] = ptA[1] + (float)targetY;

        tmpB[0] = ptC[0] + (float)targetX;
        tmpB[1] = ptC[1] + (float)targetY;

        // The bounds of the moved corners give the new centre, which is the pivot for rotating
        // back.
        RectF output = GeometryUtils.boundsOf(tmpA, tmpB, ptB, ptD);

        rotMat.reset();
        // Undoing the rotation about the new centre returns the corners to the unrotated box that
        // frame stores, which is drawn rotated about its own centre.
        rotMat.postRotate(-getRotation(), output.centerX(), output.centerY());
        rotMat.mapPoints(tmpA);
        rotMat.mapPoints(tmpB);
        rotMat.mapPoints(ptB);
        rotMat.mapPoints(ptD);

        RectF result = GeometryUtils.boundsOf(tmpA, tmpB, ptB, ptD);

        // Only the width is tested here; resizeTop and resizeBottom also test the height.
        if (result.width() >= minSize) {
            frame = new RectF(result);
            frame.left = Math.min(frame.left, frame.right);
            layoutHandles();
        }
    }

    /**
     * Moves the right edge (corners B and D), using the same steps as resizeLeft.
     */
    @Override
    public void resizeRight(float delta) {
        float[] ptA = new float[]{frame.left, frame.top};
        float[] ptB = new float[]{frame.right, frame.top};
        float[] ptC = new float[]{frame.left, frame.bottom};
        float[] ptD = new float[]{frame.right, frame.bottom};
        float[] procPtA = new float[2];
        float[] procPtB = new float[2];
        float[] procPtC = new float[2];
        float[] procPtD = new float[2];
        Matrix rotMat = new Matrix();
        rotMat.postRotate(getRotation(), frame.centerX(), frame.centerY());
        rotMat.mapPoints(procPtA, ptA);
        rotMat.mapPoints(procPtB, ptB);
        rotMat.mapPoints(procPtC, ptC);
        rotMat.mapPoints(procPtD, ptD);

        // The reference edge runs from A to B, the reverse of resizeLeft's quadrant vector.
        Line topLine = new Line(procPtA[0], -procPtA[1], procPtB[0], -procPtB[1]);

        double targetX = 0;
        double targetY = 0;

        if (topLine.isHorizontal()) {
            targetX = delta;
        } else if (topLine.isVertical()) {
            targetY = delta;
        } else {
            double topLineHypotenuse = GeometryUtils.lineAngle(
                    topLine,
                    GeometryUtils.quadrant(
                            procPtB[0] - procPtA[0],
                            procPtB[1] - procPtA[1]));

            if (topLineHypotenuse < 90) {
                double topLineAngle = Math.toRadians(topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 180) {
                double topLineAngle = Math.toRadians(180 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 270) {
                double topLineAngle = Math.toRadians(270 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.sin(topLineAngle);
                    targetY = delta * Math.cos(topLineAngle);
                } else {
                    targetX = -delta * Math.sin(topLineAngle);
                    targetY = delta * Math.cos(topLineAngle);
                }
            } else {
                double topLineAngle = Math.toRadians(360 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            }
        }

        float[] tmpA = new float[2];
        float[] tmpB = new float[2];

        // Moves B and D, so at rotation 0 delta 20 takes the right edge of a 300-wide frame to
        // 320.
        tmpA[0] = procPtB[0] + (float)targetX;
        tmpA[1] = procPtB[1] + (float)targetY;

        tmpB[0] = procPtD[0] + (float)targetX;
        tmpB[1] = procPtD[1] + (float)targetY;

        RectF output = GeometryUtils.boundsOf(procPtA, procPtC, tmpA, tmpB);

        rotMat.reset();
        rotMat.postRotate(-getRotation(), output.centerX(), output.centerY());
        rotMat.mapPoints(procPtA);
        rotMat.mapPoints(procPtC);
        rotMat.mapPoints(tmpA);
        rotMat.mapPoints(tmpB);

        RectF result = GeometryUtils.boundsOf(procPtA, procPtC, tmpA, tmpB);

        if (result.width() >= minSize) {
            frame = new RectF(result);
            frame.left = Math.min(frame.left, frame.right);
            layoutHandles();
        }
    }

    /**
     * Moves the top edge (corners A and B) along the rotated frame, using the same steps as
     * resizeLeft.
     */
    @Override
    public void resizeTop(float delta) {
        float[] ptA = new float[]{frame.left, frame.top};
        float[] ptB = new float[]{frame.right, frame.top};
        float[] ptC = new float[]{frame.left, frame.bottom};
        float[] ptD = new float[]{frame.right, frame.bottom};
        float[] procPtA = new float[2];
        float[] procPtB = new float[2];
        float[] procPtC = new float[2];
        float[] procPtD = new float[2];
        Matrix rotMat = new Matrix();
        rotMat.postRotate(getRotation(), frame.centerX(), frame.centerY());
        rotMat.mapPoints(procPtA, ptA);
        rotMat.mapPoints(procPtB, ptB);
        rotMat.mapPoints(procPtC, ptC);
        rotMat.mapPoints(procPtD, ptD);

        // The reference is the left edge A to C, which at rotation 0 is vertical, so targetY =
        // delta: frame (0,0,300,150) with delta 20 gets top 20 and height 130.
        Line topLine = new Line(procPtA[0], -procPtA[1], procPtC[0], -procPtC[1]);

        double targetX = 0;
        double targetY = 0;

        if (topLine.isHorizontal()) {
            targetX = delta;
        } else if (topLine.isVertical()) {
            targetY = delta;
        } else {
            double topLineHypotenuse = GeometryUtils.lineAngle(
                    topLine,
                    GeometryUtils.quadrant(
                            procPtA[0] - procPtC[0],
                            procPtA[1] - procPtC[1]));

            if (topLineHypotenuse < 90) {
                double topLineAngle = Math.toRadians(topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 180) {
                double topLineAngle = Math.toRadians(180 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 270) {
                double topLineAngle = Math.toRadians(270 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.sin(topLineAngle);
                    targetY = -delta * Math.cos(topLineAngle);
                } else {
                    targetX = delta * Math.sin(topLineAngle);
                    targetY = -delta * Math.cos(topLineAngle);
                }
            } else {
                double topLineAngle = Math.toRadians(360 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            }
        }

        float[] tmpA = new float[2];
        float[] tmpB = new float[2];

        tmpA[0] = procPtA[0] + (float)targetX;
        tmpA[1] = procPtA[1] + (float)targetY;

        tmpB[0] = procPtB[0] + (float)targetX;
        tmpB[1] = procPtB[1] + (float)targetY;

        RectF output = GeometryUtils.boundsOf(tmpA, procPtC, tmpB, procPtD);

        rotMat.reset();
        rotMat.postRotate(-getRotation(), output.centerX(), output.centerY());
        rotMat.mapPoints(tmpA);
        rotMat.mapPoints(procPtC);
        rotMat.mapPoints(tmpB);
        rotMat.mapPoints(procPtD);

        RectF result = GeometryUtils.boundsOf(tmpA, procPtC, tmpB, procPtD);

        // The height floor is the smaller of minSize and the current height, so a frame already
        // shorter than minSize can grow or keep its height but not shrink further.
        if (result.width() >= minSize && result.height() >= Math.min(minSize, frame.height())) {
            frame = new RectF(result);
            frame.left = Math.min(frame.left, frame.right);
            layoutHandles();
        }
    }

    /**
     * Moves the bottom edge (corners C and D) along the rotated frame, using the same steps as
     * resizeLeft.
     */
    @Override
    public void resizeBottom(float delta) {
        float[] ptA = new float[]{frame.left, frame.top};
        float[] ptB = new float[]{frame.right, frame.top};
        float[] ptC = new float[]{frame.left, frame.bottom};
        float[] ptD = new float[]{frame.right, frame.bottom};
        float[] procPtA = new float[2];
        float[] procPtB = new float[2];
        float[] procPtC = new float[2];
        float[] procPtD = new float[2];
        Matrix rotMat = new Matrix();
        rotMat.postRotate(getRotation(), frame.centerX(), frame.centerY());
        rotMat.mapPoints(procPtA, ptA);
        rotMat.mapPoints(procPtB, ptB);
        rotMat.mapPoints(procPtC, ptC);
        rotMat.mapPoints(procPtD, ptD);

        // The reference runs from C to A, the reverse of resizeTop's; the shift is applied to C
        // and D.
        Line topLine = new Line(procPtC[0], -procPtC[1], procPtA[0], -procPtA[1]);

        double targetX = 0;
        double targetY = 0;

        if (topLine.isHorizontal()) {
            targetX = delta;
        } else if (topLine.isVertical()) {
            targetY = delta;
        } else {
            double topLineHypotenuse = GeometryUtils.lineAngle(
                    topLine,
                    GeometryUtils.quadrant(
                            procPtC[0] - procPtA[0],
                            procPtC[1] - procPtA[1]));

            if (topLineHypotenuse < 90) {
                double topLineAngle = Math.toRadians(topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 180) {
                double topLineAngle = Math.toRadians(180 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                } else {
                    targetX = -delta * Math.cos(topLineAngle);
                    targetY = -delta * Math.sin(topLineAngle);
                }
            } else if (topLineHypotenuse < 270) {
                double topLineAngle = Math.toRadians(270 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = -delta * Math.sin(topLineAngle);
                    targetY = delta * Math.cos(topLineAngle);
                } else {
                    targetX = -delta * Math.sin(topLineAngle);
                    targetY = delta * Math.cos(topLineAngle);
                }
            } else {
                double topLineAngle = Math.toRadians(360 - topLineHypotenuse);

                if (delta < 0) {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                } else {
                    targetX = delta * Math.cos(topLineAngle);
                    targetY = delta * Math.sin(topLineAngle);
                }
            }
        }

        float[] tmpA = new float[2];
        float[] tmpB = new float[2];

        tmpA[0] = procPtC[0] + (float)targetX;
        tmpA[1] = procPtC[1] + (float)targetY;

        tmpB[0] = procPtD[0] + (float)targetX;
        tmpB[1] = procPtD[1] + (float)targetY;

        RectF output = GeometryUtils.boundsOf(procPtA, tmpA, procPtB, tmpB);

        rotMat.reset();
        rotMat.postRotate(-getRotation(), output.centerX(), output.centerY());
        rotMat.mapPoints(procPtA);
        rotMat.mapPoints(tmpA);
        rotMat.mapPoints(procPtB);
        rotMat.mapPoints(tmpB);

        RectF result = GeometryUtils.boundsOf(procPtA, tmpA, procPtB, tmpB);

        // Same height floor as resizeTop.
        if (result.width() >= minSize && result.height() >= Math.min(minSize, frame.height())) {
            frame = new RectF(result);
            frame.left = Math.min(frame.left, frame.right);
            layoutHandles();
        }
    }

    /**
     * Returns the layerId given to the constructor.
     */
    public int getLayerCount() {
        return layerId;
    }

    @Override
    public RectF getLeftHandle() {
        return leftHandle;
    }

    @Override
    public RectF getTopHandle() {
        return topHandle;
    }

    @Override
    public RectF getRightHandle() {
        return rightMidHandle;
    }

    @Override
    public RectF getBottomHandle() {
        return bottomHandle;
    }

    /**
     * Copies of the path and paint, so resetting currentPath or changing brushPaint afterwards
     * does not change a stored stroke; the paint copy holds the shader, mask filter and mode in
     * use when the stroke ended.
     */
    public class StrokePath {

        public Path path;
        public Paint paint;

        public StrokePath(Path path, Paint paint) {
            this.path = new Path(path);
            this.paint = new Paint(paint);
        }

    }

}
