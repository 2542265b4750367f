/*
 * Lets the user brush a colour or texture onto parts of a photo shown at half size, then renders
 * the result at full size. setOverlay prepares the working bitmaps and starts a GPUImage blend, on
 * a background task for a colour or at once for a tiled texture. onTouchEvent turns finger moves
 * into a smoothed path in bitmap coordinates, or pans and pinch-zooms the image matrix. Each frame
 * onDraw rebuilds a mask from the committed layer plus the live path, uses it to cut the filtered
 * bitmap, and can add a brush cursor and a corner copy of the area under the finger. Finished
 * paths become stroke records that undo and redo replay into the committed layer, and exportResult
 * applies the same mask to a filter of the full-size bitmap. setOverlay must run before touches or
 * slider events, since those use the canvases, paths and paints it creates.
 */
package com.melbera.camera.ui.image.lip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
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
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageColorBlendFilter;
import com.ox.gpuimage.GPUImageColorBurnBlendFilter;
import com.ox.gpuimage.GPUImageColorBurnColorBlendFilter;
import com.ox.gpuimage.GPUImageColorColorBlendFilter;
import com.ox.gpuimage.GPUImageDarkenBlendFilter;
import com.ox.gpuimage.GPUImageDarkenColorBlendFilter;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageHueBlendFilter;
import com.ox.gpuimage.GPUImageHueColorBlendFilter;
import com.ox.gpuimage.GPUImageLightenBlendFilter;
import com.ox.gpuimage.GPUImageLightenColorBlendFilter;
import com.ox.gpuimage.GPUImageLuminosityBlendFilter;
import com.ox.gpuimage.GPUImageLuminosityColorBlendFilter;
import com.ox.gpuimage.GPUImageMultiplyBlendFilter;
import com.ox.gpuimage.GPUImageMultiplyColorBlendFilter;
import com.ox.gpuimage.GPUImageSoftLightBlendFilter;
import com.ox.gpuimage.GPUImageSoftLightColorBlendFilter;
import com.ox.gpuimage.GPUImageTwoInputFilter;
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
import java.util.List;
import java.util.Stack;

public class LipView extends AppCompatImageView implements SliTab.SeekBarListener, SeekBarChangeListener, MakeupCallback {

    /**
     * Upper bound, 120 dp in pixels, for the side of the square corner copy; initLayout also caps
     * it by the bitmap's width and height.
     */
    private static final float maxBrushSize = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 120);
    private Paint maskPaint;
    private RectF imageRect;
    /**
     * This class only clears this flag, in reset.
     */
    public boolean modified;
    /**
     * Blend mode for the texture filter, paired with filterResId.
     */
    private OverlyingMode blendMode;
    /**
     * Per-frame mask: onDraw clears it, copies brushLayerBitmap in and draws the live path, then
     * draws it with DST_OUT so the filtered colour shows only where this bitmap is transparent.
     */
    private Bitmap strokeBitmap;
    private Paint outlinePaint;
    /**
     * On-screen diameter of the brush cursor, a quarter larger than the brush size; a 25 px brush
     * gives 31.25 px.
     */
    private float brushDiameter;
    private float touchStartX;
    private Paint centerPaint;
    private float handleSize;
    private ColorSelectListener strokeListener;
    /**
     * Colour mode recorded with each stroke; unlike currentMode it is changed only by setOverlay.
     */
    private OverlyingMode overlayMode;
    private BeanSelectListener operationListener;
    private RectF viewRect;
    /**
     * Half-size working copy of the photo; undo and redo repaint brushLayerBitmap from it, and
     * reset nulls it.
     */
    private Bitmap sourceBitmap;
    private int centerX;
    private int centerY;
    private RectF sourceRect;
    /**
     * Draws into brushLayerBitmap, the committed mask.
     */
    private Canvas previewCanvas;
    /**
     * Draws into strokeBitmap, the per-frame mask.
     */
    private Canvas maskCanvas;
    private Paint eraserPaint;
    private Paint shadowPaint;
    /**
     * Half-size photo with the current colour or texture blend, drawn under the mask.
     */
    private Bitmap filteredBitmap;
    /**
     * Full-size photo passed to setOverlay; exportResult filters this one.
     */
    private Bitmap originalBitmap;
    private Paint bitmapPaint;
    private Paint selectionPaint;
    private boolean created;
    private Paint brushPaint;
    private Path strokePath;
    private float touchStartY;
    /**
     * Committed mask: paths are baked into it on finger lift, on a second finger, on slider touch
     * and before brush mode changes, so the live path can then be reset without losing it.
     */
    private Bitmap brushLayerBitmap;

    private int type;
    private float brushSize;
    /**
     * Diagonal distance between the finger handle and the brush centre in distance-touch mode:
     * sqrt(2) times the sum of the two radii, about 29.46 px for a 25 px brush.
     */
    private float cursorOffset;
    /**
     * Fit scale from sourceBitmap pixels to the view; the stroke width is divided by it so paths
     * drawn in bitmap coordinates look brushSize wide on screen.
     */
    private float imageScale;
    /**
     * Set once by initLayout; reset does not clear it, so the image and corner bounds come from
     * the first laid-out bitmap.
     */
    private boolean boundsInitialized;
    private OverlyingMode currentMode;
    private Paint cursorFillPaint;
    /**
     * Square in the view's top-left or top-right corner, inset by padding, where the copy of the
     * area under the finger is drawn.
     */
    private RectF cornerRect;
    private int padding;
    /**
     * Square of side cursorSize around the touch point whose content is copied into cornerRect.
     */
    private RectF cursorRect;
    private float cursorSize;
    /**
     * True while cornerRect sits at the left corner.
     */
    private boolean toggleCorner;
    private boolean touchActive;
    private boolean showCursor;
    /**
     * True from ACTION_DOWN until the finger lifts or a second finger arrives; gates stroke
     * recording and the brush cursor.
     */
    boolean drawing;
    /**
     * Committed strokes in order; undo pops from it and redo pushes back from savedStrokes.
     */
    private Stack<HairOverlay> strokes;
    private Paint cursorStrokePaint;

    /**
     * Set on the first touch; before that onDraw draws no filtered layer.
     */
    boolean touched;
    /**
     * View corners (0,0) and (width,height) mapped through the image matrix, refreshed each frame;
     * onTouchEvent inverts this scale and shift to get bitmap coordinates.
     */
    private float[] imagePoints;
    float currentX;
    private boolean distanceEnabled;
    float currentY;

    /**
     * Offset, 5 dp by default, added on both axes between finger and brush in distance-touch mode.
     */
    private float touchWidth;
    Matrix imageMatrix;
    Matrix savedMatrix;
    /**
     * 0 while drawing, 2 during a pinch, 3 after a pinch finger lifts until ACTION_UP returns it
     * to 0; MOVE pans and zooms only in states 1 and 2 and draws only when the state is none of 1,
     * 2 or 3.
     */
    int touchState;
    /**
     * Pinch centre at the time the second finger went down.
     */
    PointF midPoint;
    float pinchStartSpan;
    /**
     * Scale of the current pinch relative to its start, clamped so totalScale times it stays
     * within 0.5 to 15.
     */
    float pinchScale;
    /**
     * Accumulated zoom, kept within 0.5 to 15; brush sizes from the slider are divided by it.
     */
    private float totalScale;
    /**
     * Set when a move extends the path; slider touches then bake the path into brushLayerBitmap.
     */
    private boolean hasUnsavedStroke;
    private boolean paintingEnabled;

    /**
     * Overlay colour as red, green, blue and alpha in 0 to 1, the form the colour blend filters
     * here take.
     */
    private float[] overlayColor;
    /**
     * True once the current path has at least one segment, so a tap with no movement records no
     * stroke.
     */
    private boolean hasNewStroke;
    private boolean previewHidden;
    /**
     * Snapshot of strokes taken on each finger lift; redo takes from it the element just past the
     * end of strokes.
     */
    private Stack<HairOverlay> savedStrokes;

    /**
     * Fit-centre matrix from sourceBitmap to the view, built in updateFitMatrix and applied by
     * reset.
     */
    private Matrix fitMatrix;
    /**
     * Texture resource of the active overlay, or -1 when the overlay is a plain colour; pending
     * colour results are dropped unless it is still -1.
     */
    private int filterResId = -1;

    /**
     * Starts in FIT_CENTER, so the image is fitted until the first touch switches to MATRIX, with
     * 1x zoom and painting on; the working bitmaps, canvases and most paints are made later in
     * setOverlay.
     */
    public LipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawing = false;
        boundsInitialized = false;
        toggleCorner = true;
        touchActive = false;
        showCursor = false;
        strokes = new Stack<>();
        cornerRect = new RectF();
        padding = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2);
        cursorRect = new RectF();
        distanceEnabled = false;
        touched = false;
        imagePoints = new float[4];
        currentX = 0;
        currentY = 0;
        touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        fitMatrix = new Matrix();
        touchState = 0;
        midPoint = new PointF();
        pinchStartSpan = 1.0f;
        pinchScale = 1.0f;
        totalScale = 1.0f;
        hasUnsavedStroke = false;
        paintingEnabled = true;
        overlayColor = new float[4];
        imageScale = 1.0f;
        savedStrokes = new Stack<>();
        setScaleType(ScaleType.FIT_CENTER);
        setCreate(false);
        hasNewStroke = false;
        previewHidden = false;
    }


    public LipView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Stores the full-size bitmap used by exportResult; setOverlay calls this with its input.
     */
    public void setBitmap(Bitmap sourceBitmap) {
        originalBitmap = sourceBitmap;
    }

    /**
     * Colour-only overlay: a texture id of -1 makes setOverlay run the asynchronous colour blend.
     */
    public void setOverlay(Bitmap rotate, int overlyingColor, OverlyingMode colorFilterType, int type) {
        setOverlay(rotate, overlyingColor, colorFilterType, -1, null, type);
    }

    /**
     * Texture-only overlay: the colour argument 0 is still converted and stored in overlayColor.
     */
    public void setTextureOverlay(Bitmap rotate, int overlyingTexture, OverlyingMode textureFilterType, int type) {
        setOverlay(rotate, 0, null, overlyingTexture, textureFilterType, type);
    }

    /**
     * Every call replaces the bitmaps and canvases, while paints are reused when they already
     * exist. Painting stays off until the filtered bitmap exists, either at once for a texture or
     * when the colour task's result is posted back.
     */
    public void setOverlay(Bitmap rotate, int overlyingColor, OverlyingMode colorFilterType, int overlyingTexture, OverlyingMode
            textureFilterType, int type) {
        this.overlayMode = colorFilterType;
        this.type = type;
        // reset runs before the new bitmap is stored, so it acts on the previous one, if any, and
        // fits the view with the previous fitMatrix.
        reset();
        showCursor = false;
        filterResId = overlyingTexture;
        blendMode = textureFilterType;
        setBitmap(rotate);
        // The preview works on a half-size copy: a 1080 x 1440 photo is shown and masked at 540 x
        // 720, and exportResult scales the mask back up by 2.
        Bitmap bitmap = Bitmap.createScaledBitmap(rotate, rotate.getWidth() / 2, rotate.getHeight() / 2, true);
        setImageBitmap(bitmap);
        // 12.5 dp is also what setBrushProgress gives for 50. At density 2 this is 25 px, so
        // brushDiameter is 31.25 px, handleSize about 10.42 px and cursorOffset sqrt(2) x 20.83,
        // about 29.46 px.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics());
        brushDiameter = brushSize + (brushSize / 4);
        handleSize = brushDiameter / 3;
        cursorOffset = (float) Math.sqrt(2) * (brushDiameter / 2 + handleSize / 2);
        try {
            // Three separate mutable copies: sourceBitmap stays as the base for undo and redo,
            // strokeBitmap is the per-frame mask and brushLayerBitmap the committed mask; both
            // masks start as the photo itself.
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            strokeBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            brushLayerBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            maskCanvas = new Canvas(strokeBitmap);
            previewCanvas = new Canvas(brushLayerBitmap);
            if (strokePath == null) {
                strokePath = new Path();
            } else {
                strokePath.reset();
            }
            if (brushPaint == null) {
                brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            brushPaint.setStyle(Paint.Style.STROKE);
            // Width in bitmap coordinates; dividing by imageScale keeps it brushSize wide on
            // screen at the fitted scale.
            brushPaint.setStrokeWidth(brushSize / imageScale);
            brushPaint.setDither(true);
            // A blur radius of a quarter of the brush size softens the stroke edge.
            brushPaint.setMaskFilter(new BlurMaskFilter(brushSize / 4, BlurMaskFilter.Blur.NORMAL));
            brushPaint.setColor(Color.RED);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setPathEffect(new CornerPathEffect(10));
            // CLEAR makes the brush cut holes in the mask, which lets the filtered colour through;
            // enableStroke switches to normal painting to cover it again.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (maskPaint == null) {
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // SRC_IN keeps the drawn bitmap only where the destination already has alpha;
            // exportResult uses it to put original pixels on the unpainted part of the mask.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskPaint.setDither(true);
            maskPaint.setFilterBitmap(true);
            if (outlinePaint == null) {
                outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(1.0f);
            outlinePaint.setDither(true);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setColor(Color.WHITE);
            // Black ring drawn 2 px outside the white outline around the offset brush in
            // distance-touch mode.
            if (shadowPaint == null) {
                shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(1.0f);
            shadowPaint.setDither(true);
            shadowPaint.setStrokeJoin(Paint.Join.ROUND);
            shadowPaint.setColor(Color.BLACK);
            if (centerPaint == null) {
                centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            centerPaint.setStrokeWidth(1.0f);
            centerPaint.setDither(true);
            centerPaint.setStrokeJoin(Paint.Join.ROUND);
            centerPaint.setColor(Color.RED);
            cursorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorFillPaint.setStyle(Paint.Style.FILL);
            cursorFillPaint.setColor(Color.parseColor("#33000000"));
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(Color.WHITE);
            selectionPaint.setStrokeWidth(padding * 2);
            cursorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorStrokePaint.setStyle(Paint.Style.STROKE);
            cursorStrokePaint.setColor(Color.WHITE);
            cursorStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2));
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            bitmapPaint.setDither(true);
            bitmapPaint.setFilterBitmap(true);
            // Starts from the current fit-centre matrix so the overlay is drawn where super.onDraw
            // draws the image.
            imageMatrix.set(getImageMatrix());
            if (eraserPaint == null) {
                eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // DST_OUT removes destination pixels wherever the source has alpha, so drawing the
            // mask over filteredBitmap erases the colour under every untouched area.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Converts the packed colour to 0-1 floats; a channel of 255 becomes 1.0 and 128 about
        // 0.502.
        int red = Color.red(overlyingColor);
        int green = Color.green(overlyingColor);
        int blue = Color.blue(overlyingColor);
        int alpha = Color.alpha(overlyingColor);
        overlayColor[0] = ((float) red) / 255.0f;
        overlayColor[1] = ((float) green) / 255.0f;
        overlayColor[2] = ((float) blue) / 255.0f;
        overlayColor[3] = ((float) alpha) / 255.0f;
        currentMode = colorFilterType;
        setPaintingEnable(false);
        // -1 selects the colour path: the blend runs on a background task and filterCallback
        // installs it; a texture is blended synchronously on this thread.
        if (overlyingTexture == -1) {
            this.runFilterAsync(sourceBitmap, overlayColor, colorFilterType, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap bitmap) {
                    LipView.this.filterCallback(bitmap);
                }
            });
        } else {
            filteredBitmap = GPUImage.getBitmapForFilter(sourceBitmap, createTextureFilter(overlyingTexture, textureFilterType));
            setCreate(true);
            setPaintingEnable(true);
        }
    }


    /**
     * Posts to the UI thread because the result comes from the background filter task. The bitmap
     * is kept only if no texture was chosen in the meantime, but created and painting are switched
     * on either way.
     */
    private void filterCallback(final Bitmap result) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setCreate(true);
                if (filterResId == -1) {
                    filteredBitmap = result;
                }
                setPaintingEnable(true);
            }
        });
    }


    /**
     * Draws the photo, then, once a bitmap is ready and the preview is not hidden, a layer with
     * the filtered bitmap cut by the mask, the brush cursor and the corner copy. While a finger is
     * drawing with painting on, the method returns right after the cursor, so the corner copy
     * appears only when drawing or paintingEnabled is false.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Refreshed every frame so onTouchEvent converts with the matrix last drawn.
        imagePoints[0] = 0.0f;
        imagePoints[1] = 0.0f;
        imagePoints[2] = (float) getWidth();
        imagePoints[3] = (float) getHeight();
        getImageMatrix().mapPoints(imagePoints);
        if (isCreated() && !this.previewHidden) {
            // Offscreen layer so the DST_OUT pass below erases only the filtered bitmap, not the
            // photo drawn by super.onDraw.
            int saveCount = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, Canvas.ALL_SAVE_FLAG);
            if (strokeBitmap != null && touched) {
                // The mask is rebuilt from scratch each frame: cleared, filled from the committed
                // layer, then the live path on top, so redrawing the growing path never stacks
                // onto itself.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                maskCanvas.drawBitmap(brushLayerBitmap, 0.0f, 0.0f, null);
                maskCanvas.drawPath(strokePath, brushPaint);
                // Both bitmaps use imageMatrix, the same mapping as the photo, so the half-size
                // mask lines up with the image at any zoom.
                canvas.drawBitmap(filteredBitmap, imageMatrix, bitmapPaint);
                canvas.drawBitmap(strokeBitmap, imageMatrix, eraserPaint);
                if (!drawing || !paintingEnabled) {
                    return;
                }
                // Distance mode: a small filled handle under the finger and the brush ring shifted
                // up and left by cursorOffset/2 + touchWidth on each axis, the same shift
                // onTouchEvent applies to the path.
                if (distanceEnabled) {
                    canvas.drawCircle(currentX, currentY, handleSize / 2, centerPaint);
                    canvas.drawCircle((currentX - (cursorOffset / 2)) - this.touchWidth, (currentY - (cursorOffset / 2)) - this
                            .touchWidth, brushDiameter
                            / 2, outlinePaint);
                    canvas.drawCircle((currentX - (cursorOffset / 2)) - this.touchWidth, (currentY - (cursorOffset / 2)) - this
                            .touchWidth, (brushDiameter / 2) + 2, shadowPaint);
                    return;
                }
                // Normal mode: the brush ring sits right under the finger.
                canvas.drawCircle(currentX, currentY, brushDiameter / 2, outlinePaint);
            }
            // Touch point clamped into viewRect, used to place the corner copy.
            float tx = Math.min(this.viewRect.right, Math.max(this.viewRect.left, this.currentX));
            float ty = Math.min(this.viewRect.bottom, Math.max(this.viewRect.top, this.currentY));
            // Brush-size preview at the view centre, driven by the slider.
            if (showCursor) {
                this.drawCursor(canvas, this.centerX, this.centerY);
            }
            if (this.touchActive) {
                int magnifierSaveCount = canvas.save();
                // Move the magnifier to the opposite corner when the touch point enters it.
                if (this.cornerRect.contains(tx, ty)) {
                    // Left moves to top-right at x = viewRect width - cursorSize, shifted in by
                    // padding; right moves back to top-left.
                    if (this.toggleCorner) {
                        this.toggleCorner = false;
                        this.cornerRect.set(this.viewRect.width() - this.cursorSize, 0.0f, this.viewRect.width(), this.cursorSize);
                        this.cornerRect.offset((float) (-this.padding), (float) this.padding);
                    } else {
                        this.toggleCorner = true;
                        this.cornerRect.set(0.0f, 0.0f, this.cursorSize, this.cursorSize);
                        this.cornerRect.offset((float) this.padding, (float) this.padding);
                    }
                }
                // Clip to the corner square plus its padding frame so the redrawn content stays
                // inside it.
                canvas.clipRect(this.cornerRect.left - ((float) this.padding), this.cornerRect.top - ((float) this.padding),
                        this.cornerRect.right + ((float) this.padding), this.cornerRect.bottom + ((float) this.padding));
                float offset = this.cursorSize / 2.0f;
                this.cursorRect.set(tx - offset, ty - offset, offset + tx, offset + ty);
                float dy = 0.0f;
                // Shift cursorRect back inside the image, with imageRect taken relative to
                // viewRect, so the copy shows no area outside the photo. With viewRect.left 0,
                // imageRect.left 40, cursorSize 240 and touch x 60, left is -60, so dx = 40 + 60 =
                // 100 and the copy starts at x 40.
                float dx = this.cursorRect.left < this.imageRect.left - this.viewRect.left ? (this.imageRect.left -
                        this.cursorRect.left) -
                        this.viewRect.left : this
                        .cursorRect.right > this.imageRect.right - this.viewRect.left ? (this.imageRect.right -
                        this.cursorRect.right) - this.viewRect.left : 0.0f;
                if (this.cursorRect.top < this.imageRect.top - this.viewRect.top) {
                    dy = (this.imageRect.top - this.cursorRect.top) - this.viewRect.top;
                } else if (this.cursorRect.bottom > this.imageRect.bottom - this.viewRect.top) {
                    dy = (this.imageRect.bottom - this.cursorRect.bottom) - this.viewRect.top;
                }
                this.cursorRect.offset(dx, dy);
                int translateSaveCount = canvas.save();
                // Translate so the cursorRect area lands on the corner square, then draw the photo
                // and the masked overlay again at the same scale.
                canvas.translate((-this.cursorRect.left) + this.cornerRect.left, (-this.cursorRect.top) + this.cornerRect.top);
                super.onDraw(canvas);
                int magnifierLayerSaveCount = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, Canvas.ALL_SAVE_FLAG);
                if (strokeBitmap != null && touched) {
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    maskCanvas.drawBitmap(brushLayerBitmap, 0.0f, 0.0f, null);
                    maskCanvas.drawPath(strokePath, brushPaint);
                    canvas.drawBitmap(filteredBitmap, imageMatrix, bitmapPaint);
                    canvas.drawBitmap(strokeBitmap, imageMatrix, eraserPaint);
                    if (!drawing || !paintingEnabled) {
                        return;
                    }
                    if (distanceEnabled) {
                        canvas.drawCircle(currentX, currentY, handleSize / 2, centerPaint);
                        canvas.drawCircle((currentX - (cursorOffset / 2)) - this.touchWidth, (currentY - (cursorOffset / 2)) - this
                                .touchWidth, brushDiameter
                                / 2, this.outlinePaint);
                        canvas.drawCircle((currentX - (cursorOffset / 2)) - this.touchWidth, (currentY - (cursorOffset / 2)) - this
                                .touchWidth, (brushDiameter / 2) + 2, this.shadowPaint);
                        return;
                    }
                    canvas.drawCircle(currentX, currentY, brushDiameter / 2, this.outlinePaint);
                }
                canvas.restoreToCount(magnifierLayerSaveCount);
                canvas.restoreToCount(translateSaveCount);
                // White frame, 2 x padding wide, around the corner square.
                canvas.drawRect(this.cornerRect.left - ((float) this.padding), this.cornerRect.top - ((float) this.padding),
                        this.cornerRect.right +
                                ((float) this.padding), this.cornerRect.bottom + ((float) this.padding), this.selectionPaint);
                canvas.restoreToCount(magnifierSaveCount);
            }
            canvas.restoreToCount(saveCount);
        }
    }


    /**
     * Filled disc plus a 2 dp white ring, both of diameter brushDiameter.
     */
    private void drawCursor(Canvas canvas, float cx, float cy) {
        canvas.drawCircle(cx, cy, this.brushDiameter / 2, this.cursorFillPaint);
        canvas.drawCircle(cx, cy, this.brushDiameter / 2, this.cursorStrokePaint);
    }


    /**
     * Recomputes the fit scale on every size change, and the image and corner bounds once, the
     * first time a live sourceBitmap is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateImageScale();
        }
        if (!boundsInitialized && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            initLayout(ViewUtils.getViewRect((View) this));
        }
    }


    /**
     * cursorSize is the smallest of the bitmap width, its height and maxBrushSize; a 540 x 720
     * bitmap with a 240 px cap gives 240. The corner square starts at top-left, inset by padding.
     */
    private void initLayout(RectF bounds) {
        if (!boundsInitialized) {
            viewRect = bounds;
            computeImageBounds(viewRect);
            sourceRect = new RectF(0.0f, 0.0f, (float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
            cursorSize = Math.min(sourceRect.width(), maxBrushSize);
            cursorSize = Math.min(sourceRect.height(), cursorSize);
            cornerRect.set(0.0f, 0.0f, cursorSize, cursorSize);
            cornerRect.offset((float) padding, (float) padding);
            toggleCorner = true;
            boundsInitialized = true;
        }
    }


    /**
     * Fit-centre rectangle of sourceBitmap inside viewRect, offset by its origin. A 540 x 720
     * bitmap (ratio 0.75) in a 1080 x 1200 view (0.9) is height-bound: width 540 x 1200/720 = 900,
     * height 1200, left (1080 - 900)/2 = 90.
     */
    private void computeImageBounds(RectF viewRect) {
        imageRect = new RectF();
        float imageW = (float) sourceBitmap.getWidth();
        float imageH = (float) sourceBitmap.getHeight();
        float targetW = viewRect.width();
        float targetH = viewRect.height();
        if (imageW / imageH > targetW / targetH) {
            float h = (targetW / imageW) * imageH;
            imageW = targetW;
            imageH = h;
        } else {
            imageW = imageW * (targetH / imageH);
            imageH = targetH;
        }
        imageRect.left = ((targetW - imageW) / 2.0f) + viewRect.left;
        imageRect.top = ((targetH - imageH) / 2.0f) + viewRect.top;
        imageRect.right = imageW + imageRect.left;
        imageRect.bottom = imageH + imageRect.top;
    }


    /**
     * Same fit rule as computeImageBounds but on the view's own size: the 540 x 720 bitmap in a
     * 1080 x 1200 view gets 1200/720, about 1.667. Reapplying brushSize refreshes the stroke width
     * for the new scale.
     */
    private void updateImageScale() {
        if (sourceBitmap == null) {
            imageScale = 1.0f;
            return;
        }
        float viewW = (float) getWidth();
        float viewH = (float) getHeight();
        float bmpW = (float) sourceBitmap.getWidth();
        float bmpH = (float) sourceBitmap.getHeight();
        imageScale = bmpW / bmpH > viewW / viewH ? viewW / bmpW : viewH / bmpH;
        setBrushSize(brushSize);
        updateFitMatrix();
    }


    /**
     * setRectToRect with CENTER gives the same fit as FIT_CENTER, so reset can restore the
     * unzoomed view with it.
     */
    private void updateFitMatrix() {
        fitMatrix.reset();
        float bmpW = (float) sourceBitmap.getWidth();
        float bmpH = (float) sourceBitmap.getHeight();
        float viewW = (float) getWidth();
        float viewH = (float) getHeight();
        RectF srcRect = new RectF(0.0f, 0.0f, bmpW, bmpH);
        RectF dstRect = new RectF(0.0f, 0.0f, viewW, viewH);
        fitMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
    }


    /** Records the path drawn so far as a stroke of this view's type, colour and mode. */
    private void recordStroke() {
        // The paint is copied so later width or mode changes leave this stroke alone; both callers
        // then replace strokePath with a new Path instead of resetting this one.
        HairOverlay stroke = new HairOverlay(this.strokePath, new Paint(this.brushPaint));
        stroke.setValue(type);
        stroke.setPoints(this.overlayColor);
        stroke.setOverlyingMode(overlayMode);
        this.strokes.push(stroke);
        // operationListener gets two calls: onSelect(this) first, then onSelect(this,
        // hasStrokes()) after the count.
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
        notifyStrokeCount(strokes.size());
        this.hasNewStroke = false;
        notifyOperationListener();
    }

    /**
     * Every event shows the corner copy, hides the slider preview and switches to MATRIX so
     * setImageMatrix below takes effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchActive = true;
        this.showCursor = false;
        if (this.getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
        this.touched = true;
        Matrix imageMatrix = this.getImageMatrix();
        this.imageMatrix.set(imageMatrix);
        float touchX;
        float touchY;
        if (this.distanceEnabled) {
            // The path point sits up and left of the finger by cursorOffset/2 + touchWidth,
            // matching the ring onDraw draws.
            this.currentX = event.getX();
            this.currentY = event.getY();
            touchX = (((this.currentX - (cursorOffset / 2)) - this.touchWidth) - this.imagePoints[0]) / (this.imagePoints[2] -
                    this.imagePoints[0]) * ((float) this.getWidth());
            touchY = ((((this.currentY - (cursorOffset / 2)) - this.touchWidth) - this.imagePoints[1]) / (this.imagePoints[3] -
                    this.imagePoints[1])) * ((float) this.getHeight());
        } else {
            this.currentX = event.getX();
            this.currentY = event.getY();
            // Inverts the matrix's scale and shift: in a view 540 wide whose matrix scales by 2
            // and shifts by 100, imagePoints span 100 to 1180, so x 640 maps to (640 - 100)/1080 x
            // 540 = 270.
            touchX = ((this.currentX - this.imagePoints[0]) / (this.imagePoints[2] - this.imagePoints[0])) * ((float) this.getWidth());
            touchY = ((this.currentY - this.imagePoints[1]) / (this.imagePoints[3] - this.imagePoints[1])) * ((float) this.getHeight());
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Saved so a later pinch starts from this matrix.
                this.savedMatrix.set(this.imageMatrix);
                this.drawing = true;
                this.hasNewStroke = false;
                this.touchStartX = touchX;
                this.touchStartY = touchY;
                this.strokePath.moveTo(touchX, touchY);
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Records only if this gesture drew a segment while painting was allowed.
                if (this.drawing && this.paintingEnabled && this.hasNewStroke) {
                    recordStroke();
                }
                // Snapshot for redo; it replaces the earlier one, so strokes undone before this
                // lift can no longer be redone.
                savedStrokes.clear();
                savedStrokes.addAll(strokes);
                // Bakes the finished path: rebuilds the mask with it, then copies the mask into
                // the committed layer before starting a fresh Path.
                this.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.maskCanvas.drawBitmap(brushLayerBitmap, 0.0f, 0.0f, null);
                this.maskCanvas.drawPath(this.strokePath, this.brushPaint);
                this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.previewCanvas.drawBitmap(this.strokeBitmap, 0.0f, 0.0f, this.bitmapPaint);
                this.strokePath = new Path();
                this.touchState = 0;
                this.drawing = false;
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // States 1 and 2 go on to pan and zoom; state 3, after a pinch finger lifts,
                // ignores moves until the gesture ends.
                if (this.touchState != 1 && this.touchState != 2) {
                    if (this.touchState != 3 && this.paintingEnabled) {
                        // A start coordinate of exactly 0 on either axis skips drawing.
                        if (!(this.touchStartX == 0.0f || this.touchStartY == 0.0f)) {
                            float dx = Math.abs(touchX - this.touchStartX);
                            float dy = Math.abs(touchY - this.touchStartY);
                            // A segment needs a move of 4 units in bitmap coordinates. Each is a
                            // quadratic curve with the last point as control and the midpoint as
                            // end: from (100,100) to (110,104) it ends at (105,102).
                            if (dx >= 4.0f || dy >= 4.0f) {
                                this.strokePath.quadTo(this.touchStartX, this.touchStartY, (this.touchStartX + touchX) / 2.0f, (this.touchStartY +
                                        touchY) / 2.0f);
                                this.touchStartX = touchX;
                                this.touchStartY = touchY;
                                this.hasUnsavedStroke = true;
                                this.hasNewStroke = true;
                            }
                        }
                        this.invalidate();
                        break;
                    }
                    break;
                }
                // Each move restarts from savedMatrix and applies the whole shift and scale since
                // the pinch began, so per-move errors do not accumulate.
                this.imageMatrix.set(this.savedMatrix);
                PointF point = new PointF();
                if (event.getPointerCount() >= 2) {
                    this.computeMidpoint(point, event);
                    this.imageMatrix.postTranslate(point.x - this.midPoint.x, point.y - this.midPoint.y);
                    float span = this.pointerDistance(event);
                    // Spans of 5 px or less are ignored, which avoids scaling by a near-zero
                    // ratio.
                    if (span > 5.0f) {
                        pinchScale = span / pinchStartSpan;
                        // Keeps the combined zoom within 0.5 to 15: totalScale 10 with a span
                        // ratio of 2 would give 20, so pinchScale becomes 15/10 = 1.5.
                        if (this.totalScale <= 15.0f && this.totalScale >= 0.5f) {
                            if (this.totalScale * this.pinchScale > 15.0f) {
                                this.pinchScale = 15.0f / this.totalScale;
                            } else if (this.totalScale * this.pinchScale < 0.5f) {
                                this.pinchScale = 0.5f / this.totalScale;
                            }
                            this.imageMatrix.postScale(this.pinchScale, this.pinchScale, this.midPoint.x, this.midPoint.y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the stroke: record it, bake the layer, then start the
                // pinch.
                if (this.drawing && this.paintingEnabled && this.hasNewStroke) {
                    recordStroke();
                }
                this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.previewCanvas.drawBitmap(this.strokeBitmap, 0.0f, 0.0f, this.bitmapPaint);
                this.strokePath = new Path();
                if (event.getPointerCount() >= 2) {
                    // pinchStartSpan, savedMatrix and midPoint are the baseline every later move
                    // is measured from.
                    this.pinchStartSpan = this.pointerDistance(event);
                    this.drawing = false;
                    this.savedMatrix.set(this.imageMatrix);
                    this.computeMidpoint(this.midPoint, event);
                    this.touchState = 2;
                    this.invalidate();
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The brush shrinks by the pinch factor so it keeps its on-screen width after
                // zooming, then the factor is folded into totalScale: brush 25 with pinch 2
                // becomes 12.5 and totalScale 1 becomes 2.
                this.setBrushSize(this.brushSize / this.pinchScale);
                this.totalScale *= this.pinchScale;
                if (this.totalScale > 15.0f) {
                    this.totalScale = 15.0f;
                } else if (this.totalScale < 0.5f) {
                    this.totalScale = 0.5f;
                }
                this.pinchScale = 1.0f;
                this.touchState = 3;
                break;
        }
        // Applied for every action, also when the matrix did not change.
        this.setImageMatrix(this.imageMatrix);
        // Returns true for all events so the rest of the gesture keeps arriving.
        return true;
    }


    /**
     * An exception during dispatch is swallowed and the event reported as not handled.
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
     * Distance between the first two pointers; both callers check for at least two.
     */
    private float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }


    /**
     * Midpoint of the first two pointers, written into point.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0f, y / 2.0f);
    }


    /**
     * With hasFilter, filters the full-size originalBitmap with the current colour or texture,
     * then puts original pixels back wherever the mask, scaled up from the preview, still has
     * alpha; returns null when there is no stroke. Without hasFilter it flattens filteredBitmap
     * with the mask drawn over it at preview size.
     */
    public Bitmap exportResult(boolean hasFilter) {
        Bitmap output = null;
        if (hasFilter) {
            if (hasStrokes()) {
                Canvas outputCanvas;
                if (filterResId == -1) {
                    output = GPUImage.getBitmapForFilter(originalBitmap, createColorFilter(overlayColor, currentMode));
                } else {
                    output = GPUImage.getBitmapForFilter(originalBitmap, createTextureFilter(filterResId, blendMode));
                }
                try {
                    // One factor for both axes from the width ratio, 1080/540 = 2 for the
                    // half-size preview.
                    float scaleX = ((float) output.getWidth()) / ((float) strokeBitmap.getWidth());
                    Matrix matrix = new Matrix();
                    matrix.setScale(scaleX, scaleX);
                    outputCanvas = new Canvas(output);
                    outputCanvas.drawBitmap(output, 0.0f, 0.0f, this.bitmapPaint);
                    outputCanvas.save();
                    Bitmap unpaintedOverlay = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(unpaintedOverlay);
                    // Mask scaled to full size, then SRC_IN keeps original pixels only where the
                    // mask has alpha; painted areas, cut out of the mask, stay transparent and let
                    // the filtered output show.
                    canvas.drawBitmap(strokeBitmap, matrix, this.bitmapPaint);
                    canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, maskPaint);
                    outputCanvas.drawBitmap(unpaintedOverlay, 0.0f, 0.0f, this.bitmapPaint);
                    outputCanvas.restore();
                    // The temporary bitmap is freed once composited.
                    unpaintedOverlay.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            output = Bitmap.createBitmap(filteredBitmap.getWidth(), filteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(filteredBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(strokeBitmap, 0.0f, 0.0f, null);
        }
        return output;
    }

    /**
     * Switches between brushing under the finger and brushing at an offset; reset turns it off.
     */
    public void setDistanceTouch(boolean enable) {
        distanceEnabled = enable;
    }

    /**
     * The result reaches callback from GPUImage, not through onPostExecute, which gets null here.
     */
    private void runFilterAsync(final Bitmap bitmap, final float[] color, final OverlyingMode mode, final GPUImage
            .ResponseListener<Bitmap> callback) {
        new AsyncTask() {


            @Override
            protected Object doInBackground(Object[] params) {
                return this.runFilterTask((Void[]) params);
            }


            @Override
            protected void onPostExecute(Object result) {
                this.onFilterTaskDone((Void) result);
            }

            // Runs the blend on the task's background thread; callback receives the filtered
            // bitmap.
            protected Void runFilterTask(Void... params) {
                GPUImage.getBitmapForMultipleFilters((Bitmap) null, bitmap, createBlendFilters(color, mode), callback);
                return null;
            }

            protected void onFilterTaskDone(Void result) {
                super.onPostExecute(result);
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns a one-element list; modes without a case here, null included, fall back to the
     * colour blend.
     */
    private List<GPUImageFilter> createBlendFilters(float[] color, OverlyingMode mode) {
        OverlyingMode filterType = mode;
        List<GPUImageFilter> vFilters = new ArrayList<>();
        if (filterType == OverlyingMode.COLOR) {
            vFilters.add(new GPUImageColorColorBlendFilter(color));
        } else if (filterType == OverlyingMode.DARKEN) {
            vFilters.add(new GPUImageDarkenColorBlendFilter(color));
        } else if (filterType == OverlyingMode.HUE) {
            vFilters.add(new GPUImageHueColorBlendFilter(color));
        } else if (filterType == OverlyingMode.LIGHTEN) {
            vFilters.add(new GPUImageLightenColorBlendFilter(color));
        } else if (filterType == OverlyingMode.LUMINOSITY) {
            vFilters.add(new GPUImageLuminosityColorBlendFilter(color));
        } else if (filterType == OverlyingMode.SOFT_LIGHT) {
            vFilters.add(new GPUImageSoftLightColorBlendFilter(color));
        } else if (filterType == OverlyingMode.COLOR_BURN) {
            vFilters.add(new GPUImageColorBurnColorBlendFilter(color));
        } else if (filterType == OverlyingMode.MULTIPLY) {
            vFilters.add(new GPUImageMultiplyColorBlendFilter(color));
        } else {
            vFilters.add(new GPUImageColorColorBlendFilter(color));
        }
        return vFilters;
    }

    /**
     * Same mode-to-filter mapping as createBlendFilters but returns the filter itself;
     * exportResult uses it.
     */
    private GPUImageFilter createColorFilter(float[] strength, OverlyingMode filterType) {
        if (filterType == OverlyingMode.COLOR) {
            return new GPUImageColorColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.DARKEN) {
            return new GPUImageDarkenColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.HUE) {
            return new GPUImageHueColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.LIGHTEN) {
            return new GPUImageLightenColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.LUMINOSITY) {
            return new GPUImageLuminosityColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.SOFT_LIGHT) {
            return new GPUImageSoftLightColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.COLOR_BURN) {
            return new GPUImageColorBurnColorBlendFilter(strength);
        } else if (filterType == OverlyingMode.MULTIPLY) {
            return new GPUImageMultiplyColorBlendFilter(strength);
        }
        return new GPUImageColorColorBlendFilter(strength);
    }


    /**
     * Picks the two-input blend for the mode, colour blend by default, and gives it as second
     * input a bitmap the size of brushLayerBitmap filled with the texture resource tiled in mirror
     * mode.
     */
    private GPUImageFilter createTextureFilter(int textureResId, OverlyingMode blendMode) {
        GPUImageTwoInputFilter blendFilter;
        OverlyingMode mode = blendMode;
        if (mode == OverlyingMode.COLOR) {
            blendFilter = new GPUImageColorBlendFilter();
        } else if (mode == OverlyingMode.DARKEN) {
            blendFilter = new GPUImageDarkenBlendFilter();
        } else if (mode == OverlyingMode.HUE) {
            blendFilter = new GPUImageHueBlendFilter();
        } else if (mode == OverlyingMode.LIGHTEN) {
            blendFilter = new GPUImageLightenBlendFilter();
        } else if (mode == OverlyingMode.LUMINOSITY) {
            blendFilter = new GPUImageLuminosityBlendFilter();
        } else if (mode == OverlyingMode.SOFT_LIGHT) {
            blendFilter = new GPUImageSoftLightBlendFilter();
        } else if (mode == OverlyingMode.COLOR_BURN) {
            blendFilter = new GPUImageColorBurnBlendFilter();
        } else if (mode == OverlyingMode.MULTIPLY) {
            blendFilter = new GPUImageMultiplyBlendFilter();
        } else {
            blendFilter = new GPUImageColorBlendFilter();
        }
        Bitmap mask = Bitmap.createBitmap(brushLayerBitmap.getWidth(), brushLayerBitmap.getHeight(), brushLayerBitmap.getConfig());
        Canvas maskCanvas = new Canvas(mask);
        Paint maskPaint = new Paint();
        BitmapShader maskShader = new BitmapShader(BitmapFactory.decodeResource(this.getResources(), textureResId), Shader.TileMode
                .MIRROR, Shader
                .TileMode.MIRROR);
        maskPaint.setShader(maskShader);
        maskCanvas.drawRect(0.0f, 0.0f, (float) brushLayerBitmap.getWidth(), (float) brushLayerBitmap.getHeight(), maskPaint);
        blendFilter.updateBitmap(mask);
        return blendFilter;
    }


    /**
     * Stores the size in screen terms and sets the stroke width in bitmap terms (size /
     * imageScale) with a blur of size/4; before setOverlay creates the paint only the value is
     * stored.
     */
    private void setBrushSize(float size) {
        brushSize = size;
        if (brushPaint != null) {
            brushPaint.setStrokeWidth(brushSize / imageScale);
            brushPaint.setMaskFilter(new BlurMaskFilter(brushSize / 4, BlurMaskFilter.Blur.NORMAL));
        }
    }


    /**
     * Maps 0-100 linearly to 1-24 dp; 50 gives 12.5 dp, the setOverlay default. The stroke is
     * divided by totalScale to match the zoom, while brushDiameter and cursorOffset use the
     * unzoomed size because the cursor is drawn in screen space; handleSize stays as it was.
     */
    public void setBrushProgress(int progress) {
        float newBrushScale = ((float) progress / 100.0f) * 23.0f + 1.0f;
        float newBrushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newBrushScale, getResources()
                .getDisplayMetrics());
        this.setBrushSize(newBrushSize / this.totalScale);
        this.brushDiameter = newBrushSize + (newBrushSize / 4);
        this.cursorOffset = (float) Math.sqrt(2) * (this.brushDiameter / 2 + this.handleSize / 2);
    }


    /**
     * The value is added to a 5 dp minimum; 10 gives 15 dp.
     */
    public void setDistanceTouchWidth(int width) {
        this.touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (width + 5), this.getResources
                ().getDisplayMetrics());
    }


    public void setPaintingEnable(boolean enable) {
        this.paintingEnabled = enable;
    }


    /**
     * Bakes the current path into the committed layer, then sets the brush to CLEAR so new paths
     * reveal the colour; baking first keeps the mode change off the path already drawn.
     */
    public void clearStroke() {
        if (this.strokeBitmap != null) {
            this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.previewCanvas.drawBitmap(this.strokeBitmap, 0.0f, 0.0f, this.bitmapPaint);
            this.strokePath.reset();
            this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }


    /**
     * Same baking, then normal painting, so new paths cover the colour again with opaque red.
     */
    public void enableStroke() {
        if (this.strokeBitmap != null) {
            this.previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.previewCanvas.drawBitmap(this.strokeBitmap, 0.0f, 0.0f, this.bitmapPaint);
            this.strokePath.reset();
            this.brushPaint.setXfermode(null);
        }
    }


    /**
     * Ignores arrays not of length 4, and calls made while sourceBitmap is null or recycled. A
     * texture chosen before the result arrives wins, since the result is applied only while
     * filterResId is still -1. overlayMode is left alone, so new strokes keep the mode set by
     * setOverlay.
     */
    public void setOverlayColor(float[] rgba, OverlyingMode mode) {
        if (rgba != null && rgba.length == 4 && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            this.filterResId = -1;
            this.overlayColor[0] = rgba[0];
            this.overlayColor[1] = rgba[1];
            this.overlayColor[2] = rgba[2];
            this.overlayColor[3] = rgba[3];
            this.currentMode = mode;
            this.setPaintingEnable(false);
            this.runFilterAsync(sourceBitmap, this.overlayColor, mode, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(final Bitmap result) {
                    LipView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (LipView.this.filterResId == -1) {
                                LipView.this.filteredBitmap = result;
                                LipView.this.setPaintingEnable(true);
                                LipView.this.invalidate();
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Converts each 0-255 channel to 0-1, so 128 becomes about 0.502.
     */
    public void setOverlayColorInt(int color, OverlyingMode mode) {
        float r = ((float) Color.red(color)) / 255.0f;
        float g = ((float) Color.green(color)) / 255.0f;
        float b = ((float) Color.blue(color)) / 255.0f;
        float a = ((float) Color.alpha(color)) / 255.0f;
        this.setOverlayColor(new float[]{r, g, b, a}, mode);
    }


    /**
     * Synchronous texture blend on the calling thread; painting is off only for the length of the
     * call.
     */
    public void setOverlayFilter(int textureResId, OverlyingMode filterType) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            this.filterResId = textureResId;
            this.blendMode = filterType;
            this.setPaintingEnable(false);
            this.filteredBitmap = GPUImage.getBitmapForFilter(this.sourceBitmap, this.createTextureFilter(this.filterResId, this
                    .blendMode));
            this.setPaintingEnable(true);
            this.invalidate();
        }
    }

    public boolean isCreated() {
        return this.created;
    }

    /**
     * onDraw shows the overlay only while this is true.
     */
    public void setCreate(final boolean create) {
        this.created = create;
    }

    /**
     * Acts only while sourceBitmap is set, and it nulls that field, so a second call does nothing.
     * Strokes and bounds are kept. The next bitmap is fitted to the view as it is then, until a
     * touch switches to MATRIX again.
     */
    public void reset() {
        if (sourceBitmap != null) {
            modified = false;
            totalScale = 1.0f;
            drawing = false;
            distanceEnabled = false;
            touched = false;
            imagePoints = new float[4];
            currentX = 0;
            currentY = 0;
            // Back to 5 dp, dropping any setDistanceTouchWidth value.
            touchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            touchState = 0;
            midPoint = new PointF();
            pinchStartSpan = 1.0f;
            pinchScale = 1.0f;
            totalScale = 1.0f;
            hasUnsavedStroke = false;
            paintingEnabled = true;
            // fitMatrix still holds the mapping from the bitmap being cleared.
            setImageMatrix(fitMatrix);
            setScaleType(ScaleType.FIT_CENTER);
            imageMatrix.set(fitMatrix);
            savedMatrix.set(imageMatrix);
            setCreate(false);
            previewHidden = false;
            sourceBitmap = null;
            showCursor = false;
            touchActive = false;
        }
    }

    /**
     * Same brush mapping as onBrushProgressChange; byUser is not checked.
     */
    @Override
    public void onProgressChanged(CustomSizeSeekBar seekBar, int value, boolean byUser) {
        setBrushProgress(value);
        invalidate();
    }

    @Override
    public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
        // Bakes the pending path before the brush size changes, so it keeps the width it was drawn
        // with.
        if (hasUnsavedStroke) {
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            previewCanvas.drawBitmap(strokeBitmap, 0.0f, 0.0f, bitmapPaint);
            strokePath.reset();
            hasUnsavedStroke = false;
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {

    }

    @Override
    public void onUndo() {
        // Undo pops the last stroke and then counts only the trailing run of strokes with this
        // view's type. A stroke of another type empties trailingStrokes.
        if (strokeBitmap != null && strokes.size() > 0) {
            strokes.pop();
            Stack<HairOverlay> trailingStrokes = new Stack<>();
            for (int i = 0; i < strokes.size(); i++) {
                if (strokes.get(i).getValue() == type) {
                    trailingStrokes.push(strokes.get(i));
                } else {
                    trailingStrokes.clear();
                }
            }
            // notifyStrokeCount gets the length of that trailing run, not the stack size.
            int count = trailingStrokes.size();
            notifyStrokeCount(count);
            if (count > 0) {
                if (strokes.get(strokes.size() - 1).getValue() == type) {
                    previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // The committed layer starts over from sourceBitmap, the content it was first
                    // copied from, and only the trailing run of this type is replayed.
                    previewCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
                    for (int i = 0; i < trailingStrokes.size(); i++) {
                        HairOverlay overlay = trailingStrokes.get(i);
                        overlay.draw(previewCanvas);
                    }
                }
            } else {
                previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                previewCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            }
            strokePath.reset();
            invalidate();
        }
        // The listener is notified even when nothing was popped.
        notifyOperationListener();
    }

    /**
     * Works only while strokes is shorter than the snapshot: the element at index strokes.size()
     * is pushed, so with a snapshot of 3 and 1 stroke left after two undos, snapshot[1] returns.
     * The layer is rebuilt from sourceBitmap by replaying every stroke, of any type.
     */
    public void redoStroke() {
        if (savedStrokes != null && savedStrokes.size() > strokes.size()) {
            int index = strokes.size();
            HairOverlay stroke = savedStrokes.get(index);
            strokes.push(stroke);
            notifyStrokeCount(strokes.size());
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            previewCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
            for (HairOverlay brushStroke : strokes) {
                brushStroke.draw(previewCanvas);
            }
            strokePath.reset();
            invalidate();
            notifyOperationListener();
        }
    }

    @Override
    public void onRedo() {
        redoStroke();
    }

    /**
     * Drops the redo snapshot; strokes keeps its content.
     */
    public void clearSavedStrokes() {
        savedStrokes.clear();
    }

    /**
     * Clears the history only; brushLayerBitmap still holds what was painted.
     */
    public void clearStrokes() {
        if (null != strokes) {
            strokes.clear();
        }
    }

    /**
     * Removes only the oldest snapshot entry and leaves strokes as it is.
     */
    @Override
    public void onReset() {
        if (!savedStrokes.isEmpty()) {
            savedStrokes.remove(0);
        }
    }

    public void setOnMakeupOperationListener(BeanSelectListener listener) {
        operationListener = listener;
    }

    public boolean hasStrokes() {
        return strokes.size() != 0;
    }

    public void setStrokeChangeListener(ColorSelectListener listener) {
        strokeListener = listener;
    }

    /**
     * Callers pass the full stack size or, after undo, the trailing run of this type.
     */
    private void notifyStrokeCount(int count) {
        if (strokeListener != null) {
            strokeListener.onSelected(count);
        }
    }

    /**
     * onDraw then draws only the photo, with no overlay, cursor or corner copy.
     */
    public void hidePreview() {
        previewHidden = true;
        invalidate();
    }

    public void showPreview() {
        previewHidden = false;
        invalidate();
    }

    @Override
    public void onBrushSizeChange(int size) {
        setBrushProgress(size);
    }

    /**
     * Bakes any pending path, as onStartTrackingTouch does, then shows the brush-size preview at
     * the centre until onSliderUp.
     */
    @Override
    public void onSliderDown() {
        if (hasUnsavedStroke) {
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            previewCanvas.drawBitmap(strokeBitmap, 0.0f, 0.0f, bitmapPaint);
            strokePath.reset();
            hasUnsavedStroke = false;
        }
        setDrawCenterCircle(true);
    }

    @Override
    public void onSliderUp() {
        setDrawCenterCircle(false);
    }

    /**
     * Same as onProgressChanged.
     */
    @Override
    public void onBrushProgressChange(int size) {
        setBrushProgress(size);
        invalidate();
    }

    private void notifyOperationListener() {
        if (operationListener != null) {
            operationListener.onSelect(this, hasStrokes());
        }
    }

    /**
     * Shows or hides the brush-size preview circle at the view centre.
     */
    public void setDrawCenterCircle(boolean enable) {
        showCursor = enable;
        invalidate();
    }

    /**
     * Value stored with each stroke; undo counts only strokes with this value.
     */
    public int getType() {
        return type;
    }
}
