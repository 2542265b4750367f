/*
 * Draws an ordered list of ContainerItem beans over an image that a PhotoViewAttacher pans and
 * zooms, and lets the user select, move, resize, rotate, flip, delete and paint on them. The
 * attacher's matrix-change callback records the displayed content rect and asks every bean to
 * refit, so beans follow the image as it moves. onTouchEvent decides on each ACTION_DOWN whether
 * the gesture belongs to a bean, a handle of the selected bean or the attacher, and later events
 * act on that choice. The list's last bean is drawn on top and is hit-tested first. renderBitmap
 * composites every bean onto a bitmap the size of the source image.
 */
package com.melbera.camera.ui.image.emoji;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.image.emoji.EmojiCache;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.model.EmojiModel;
import com.melbera.camera.model.StickerModel;
import com.melbera.camera.ui.collage.listener.CollageListener;
import com.melbera.camera.ui.image.photoview.PhotoView;
import com.melbera.camera.ui.image.photoview.PhotoViewAttacher;
import com.melbera.camera.ui.image.compose.ComposeListener;
import com.melbera.camera.ui.stash.container.module.AdjustableItem;
import com.melbera.camera.ui.stash.container.module.BrushEditor;
import com.melbera.camera.ui.stash.container.module.ContainerItem;
import com.melbera.camera.util.TouchConfig;
import com.melbera.camera.util.ViewUtils;

import java.util.LinkedList;

public class CanvasEditEmojiView extends AppCompatImageView implements StickerModel.StickerModelListener, CollageListener, PhotoView, EmojiControls {

    /**
     * Beans in drawing order: index 0 is painted first and the last index is painted on top, which
     * is also the first one findBeanAt tests.
     */
    protected LinkedList<ContainerItem> beans;
    /**
     * Index into beans of the selected bean, or -1 when nothing is selected; findBeanAt reorders
     * the list, so this must be reassigned after every hit test that succeeds.
     */
    protected int selectedIndex;
    /**
     * Screen-space point where addEmoji and addText place new beans and where drawCenterCircle
     * draws the brush preview; setViewRect resets it to the view's center.
     */
    protected float centerX = 0f, centerY = 0f;
    /**
     * Bean the current gesture acts on; set on ACTION_DOWN and used by later MOVE and UP events
     * even if selectedIndex changes in between.
     */
    private ContainerItem selectedBean;
    private Paint circleStrokePaint, circleFillPaint;
    private Bitmap cacheBitmap, sourceBitmap;
    private Paint bitmapPaint;
    private Drawable rotateIcon, settingIcon, closeIcon, moveLeftIcon, moveRightIcon, moveTopIcon, moveBottomIcon;
    /**
     * viewRect is the view's rect in the coordinate space of raw touch points and bean frames;
     * imageRect is the drawable's intrinsic size; fitRect is the source bitmap fitted inside
     * viewRect; contentRect is the attacher's display rect shifted by viewRect's origin.
     */
    private RectF viewRect, imageRect, fitRect, contentRect;
    private Matrix tempMatrix;
    private Paint boundPaint;
    private DashPathEffect dashEffect;
    /**
     * When false, touching inside the selected bean in edit mode selects it without starting a
     * brush stroke.
     */
    private boolean canPaint = true;
    private boolean closePressed = false;
    private boolean settingPressed = false;
    private boolean touchable = true;
    private boolean hasMoved;
    /**
     * hasPopView makes onTouchEvent refuse every event; moveStarted latches once a single-finger
     * move passes the slop so later small moves are not filtered.
     */
    private boolean hasPopView = false, moveStarted = false;
    /**
     * Gesture chosen on ACTION_DOWN or ACTION_POINTER_DOWN and read by MOVE and UP: 1 and 3 drag
     * the bean, 2 rotates and scales, 5 to 8 resize one side, 9 is the two-finger transform, 4
     * hands the gesture to the attacher, and -1 is the idle value set on release outside edit
     * mode.
     */
    private int touchMode;
    /**
     * Set when a gesture starts on a bean and cleared by the first move that does work; on release
     * it keeps the brush-release callback from running for modes 1 and 9 when nothing moved.
     */
    private boolean isDragging = false;
    /**
     * Raw screen coordinates of the previous touch point; MOVE replaces them after each step, so
     * deltas are incremental rather than measured from the first touch.
     */
    private float touchDownX, touchDownY;
    /**
     * Distance between the first two pointers at the previous two-finger step; the next step
     * scales by the ratio of the new span to this.
     */
    float lastSpan = 1.0f;
    /**
     * Angle in degrees of the line between the first two pointers at the previous step; the next
     * step rotates by the difference.
     */
    float lastAngle = 0f;
    private boolean settingEnabled = true;
    /**
     * In edit mode touches paint into the selected adjustable bean instead of moving it, and its
     * outline is drawn dashed with no handles.
     */
    private boolean inEditMode = false;
    /**
     * True while a brush stroke that began inside the selected bean in edit mode is in progress.
     */
    private boolean draggingBean = false;
    private StickerEditListener stickerEditListener;
    private StickerSettingListener settingListener;
    private boolean showSrcBitmap = false;
    /**
     * When true, drawing and touch layout depend on a live source bitmap, beans are clipped to
     * contentRect and empty-area gestures are forwarded to the attacher.
     */
    private boolean hasSourceBitmap = true;
    /**
     * Set once setViewRect has valid geometry; until then touches go to the superclass, addEmoji
     * and addText do nothing, and onLayout keeps retrying setViewRect.
     */
    private boolean isLaidOut = false;
    protected boolean selectionVisible = true;
    /**
     * When false, a second finger landing on empty space is forwarded to the attacher so it can
     * pinch the image.
     */
    private boolean keepSelection = true;
    /**
     * Snapshot of the selected BrushEditor taken when a gesture starts, passed to
     * onBrushEditorReleased as the state before the gesture.
     */
    private BrushEditor.HistoryState savedState;

    /**
     * circleActive draws the stroke-width ring at the current touch point while painting;
     * drawCircleMode draws the same ring at the center.
     */
    private boolean circleActive = false;
    private boolean drawCircleMode = false;
    private RectF tempRect;
    /**
     * Reused each frame to hold a BrushEditor's crop rect in canvas coordinates, avoiding an
     * allocation per bean per draw.
     */
    private RectF cropDrawRect = new RectF();
    private ComposeListener composeListener;

    private final PhotoViewAttacher photoView;

    /**
     * Keeps contentRect equal to the image's displayed rect in the shared coordinate space: the
     * attacher reports it in view-local coordinates, so it is shifted by viewRect's origin. Before
     * layout viewRect may be null, so the shift and refit wait; setViewRect applies the shift
     * then.
     */
    private PhotoViewAttacher.OnMatrixChangeListener matrixListener = new PhotoViewAttacher.OnMatrixChangeListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            if (contentRect == null) {
                contentRect = new RectF();
            }
            contentRect.set(rect);
            if (CanvasEditEmojiView.this.isLaidOut) {
                contentRect.offset(viewRect.left, viewRect.top);
                CanvasEditEmojiView.this.refitBeans();
            }
            CanvasEditEmojiView.this.requestRedraw();
        }
    };

    /**
     * Runs on the main looper so requestRedraw can be called from any thread; the message code 257
     * is the one requestRedraw queues.
     */
    private Handler invalidateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 257) {
                postInvalidate();
            }
        }
    };

    public CanvasEditEmojiView(Context context) {
        this(context, null);
    }

    public CanvasEditEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attacher must exist before setOnMatrixChangeListener, which delegates to it. While the
     * super constructor runs photoView is still null, which is why the overridden setters it can
     * reach check for null.
     */
    public CanvasEditEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ImageView.ScaleType.MATRIX);
        photoView = new PhotoViewAttacher(this);
        setOnMatrixChangeListener(matrixListener);
        init();
    }

    /**
     * Prepares icons, paints and the empty bean list. The setting icon is only loaded when
     * settingEnabled is true, which it is at this point, so a later setHaveSetting(true) still
     * finds it loaded.
     */
    private void init() {
        setWillNotDraw(false);
        // A hardware layer keeps repeated invalidations from re-rendering the whole view content
        // through software.
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        tempMatrix = new Matrix();
        rotateIcon = getResources().getDrawable(R.drawable.rotate);
        if (settingEnabled) {
            settingIcon = getResources().getDrawable(R.drawable.sticker_setting);
        }
        closeIcon = getResources().getDrawable(R.drawable.close_emoji);
        moveLeftIcon = getResources().getDrawable(R.drawable.touch_move_left);
        moveRightIcon = getResources().getDrawable(R.drawable.touch_move_right);
        moveTopIcon = getResources().getDrawable(R.drawable.touch_move_top);
        moveBottomIcon = getResources().getDrawable(R.drawable.touch_move_bottom);
        tempRect = new RectF();
        setMaximumScale(8.0f);
        setMediumScale(1.0f);

        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        boundPaint.setAntiAlias(true);
        boundPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 1));
        boundPaint.setStyle(Paint.Style.STROKE);

        beans = new LinkedList<>();
        selectedIndex = -1;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2));
        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(Color.parseColor("#33000000"));

        // The dash and gap are both 2dp, giving the dashed outline drawn around the selected bean
        // in edit mode.
        float padding = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2);
        dashEffect = new DashPathEffect(new float[]{padding, padding}, 1);
    }

    /**
     * A different bitmap clears isLaidOut so the next layout pass recomputes fitRect and imageRect
     * for it; setting the same bitmap again keeps the current geometry.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (sourceBitmap == null || sourceBitmap != bitmap) {
            isLaidOut = false;
        }
        sourceBitmap = bitmap;
        if (photoView != null) {
            photoView.update();
        }

    }

    /**
     * Same bookkeeping as setImageBitmap, but only for BitmapDrawable; other drawables leave
     * sourceBitmap and isLaidOut unchanged.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (sourceBitmap == null || sourceBitmap != bitmap) {
                isLaidOut = false;
            }
            sourceBitmap = bitmap;
            if (photoView != null) {
                photoView.update();
            }

        }
    }

    /**
     * Geometry is refreshed on every layout pass until setViewRect succeeds, which needs a
     * non-recycled source bitmap when hasSourceBitmap is true.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isLaidOut) {
            setViewRect(ViewUtils.getViewRect(this));
        }
    }

    /**
     * Stores the bounds, recenters centerX and centerY, and when a source bitmap is expected
     * computes fitRect and imageRect from it. Without a usable bitmap it leaves isLaidOut false
     * and returns before touching contentRect, so the shift is applied only once geometry
     * succeeds.
     */
    public void setViewRect(RectF rect) {
        this.viewRect = rect;
        centerX = viewRect.centerX();
        centerY = viewRect.centerY();
        if (hasSourceBitmap) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                computeFitRect(rect);
                imageRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            } else {
                isLaidOut = false;
                return;
            }
        }
        if (contentRect != null) {
            contentRect.offset(viewRect.left, viewRect.top);
        }
        isLaidOut = true;
    }

    public void setShowSrcBitmap(boolean show) {
        showSrcBitmap = show;
        requestRedraw();
    }

    /**
     * Draws beans in list order, converting each frame from the shared coordinate space to canvas
     * coordinates by subtracting viewRect's origin. Nothing is drawn while showSrcBitmap is set or
     * an expected source bitmap is missing or recycled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasSourceBitmap && (sourceBitmap == null || sourceBitmap.isRecycled()) || showSrcBitmap) {
            return;
        }
        int saveCount;
        int n = beans.size();
        for (int i = 0; i < n; i++) {
            // The selected bean is drawn the same way as the others, followed by its outline and
            // the handle icons that fit the current touch mode.
            if (i == selectedIndex) {
                ContainerItem bean = beans.get(selectedIndex);
                RectF frame = bean.getFrame();
                RectF rotateHandle = bean.getRotateHandle();
                RectF settingHandle = bean.getSettingHandle();
                RectF closeHandle = bean.getCloseHandle();
                RectF leftHandle = bean.getLeftHandle();
                RectF rightHandle = bean.getRightHandle();
                RectF topHandle = bean.getTopHandle();
                RectF bottomHandle = bean.getBottomHandle();
                tempRect.left = frame.left - viewRect.left;
                tempRect.top = frame.top - viewRect.top;
                tempRect.right = frame.right - viewRect.left;
                tempRect.bottom = frame.bottom - viewRect.top;
                saveCount = canvas.save();
                // Untouched beans are clipped to the displayed image, so parts hanging off the
                // photo are hidden; while the user holds the bean it is drawn unclipped.
                if (hasSourceBitmap && !bean.isTouched()) {
                    canvas.clipRect(contentRect.left - viewRect.left, contentRect.top - viewRect.top,
                            contentRect.right - viewRect.left, contentRect.bottom - viewRect.top);
                }
                // Rotation and then mirror scale are applied around the frame center, so a scale
                // of -1 flips the bean in place.
                canvas.rotate(bean.getRotation(), tempRect.centerX(), tempRect.centerY());
                if (isEditableType(bean.getType())) {
                    bitmapPaint.setColorFilter(createColorFilter((AdjustableItem) bean));
                } else {
                    bitmapPaint.setColorFilter(null);
                }
                canvas.scale(bean.getScaleX(), bean.getScaleY(), tempRect.centerX(), tempRect.centerY());
                // A BrushEditor draws into its crop rect rather than its frame.
                if (bean instanceof BrushEditor) {
                    RectF cropRect = ((BrushEditor) bean).getCropRect();
                    cropDrawRect.left = cropRect.left - viewRect.left;
                    cropDrawRect.top = cropRect.top - viewRect.top;
                    cropDrawRect.right = cropRect.right - viewRect.left;
                    cropDrawRect.bottom = cropRect.bottom - viewRect.top;
                    if (bean.getDisplayBitmap() != null && !bean.getDisplayBitmap().isRecycled()) {
                        canvas.drawBitmap(bean.getDisplayBitmap(), null, cropDrawRect, bitmapPaint);
                    }
                } else {
                    if (bean.getDisplayBitmap() != null && !bean.getDisplayBitmap().isRecycled()) {
                        canvas.drawBitmap(bean.getDisplayBitmap(), null, tempRect, bitmapPaint);
                    }
                }
                canvas.restoreToCount(saveCount);
                // Edit mode shows only a dashed outline for adjustable beans and no handles, since
                // touches then paint rather than transform.
                if (inEditMode) {
                    if (isEditableType(bean.getType())) {
                        saveCount = canvas.save();
                        canvas.rotate(bean.getRotation(), tempRect.centerX(), tempRect.centerY());
                        boundPaint.setPathEffect(dashEffect);
                        canvas.drawRect(tempRect, boundPaint);
                        boundPaint.setPathEffect(null);
                        canvas.restoreToCount(saveCount);
                    }
                } else {
                    // Touch mode 9, the two-finger transform, hides the outline and handles while
                    // it runs.
                    if (selectionVisible && touchMode != 9) {
                        saveCount = canvas.save();
                        canvas.rotate(bean.getRotation(), tempRect.centerX(), tempRect.centerY());
                        canvas.drawRect(tempRect, boundPaint);

                        // During a rotate the rotate icon is the only handle shown; a left or
                        // right resize shows the horizontal arrows and a top or bottom resize
                        // shows the vertical arrows. Adding 0.5 before the int cast rounds
                        // non-negative coordinates to the nearest pixel.
                        if (touchMode == 2) {
                            rotateIcon.setBounds((int) (rotateHandle.left - viewRect.left + 0.5f), (int) (rotateHandle.top - viewRect.top + 0.5f),
                                    (int) (rotateHandle.right - viewRect.left + 0.5f), (int) (rotateHandle.bottom - viewRect.top + 0.5f));
                            rotateIcon.draw(canvas);
                        } else if ((touchMode == 5) || (touchMode == 6)) {
                            moveLeftIcon.setBounds((int) (leftHandle.left - viewRect.left + 0.5f), (int) (leftHandle.top - viewRect.top + 0.5f),
                                    (int) (leftHandle.right - viewRect.left + 0.5f), (int) (leftHandle.bottom - viewRect.top + 0.5f));
                            moveLeftIcon.draw(canvas);
                            moveRightIcon.setBounds((int) (rightHandle.left - viewRect.left + 0.5f), (int) (rightHandle.top - viewRect.top + 0.5f),
                                    (int) (rightHandle.right - viewRect.left + 0.5f), (int) (rightHandle.bottom - viewRect.top + 0.5f));
                            moveRightIcon.draw(canvas);
                        } else if ((touchMode == 7) || (touchMode == 8)) {
                            moveTopIcon.setBounds((int) (topHandle.left - viewRect.left + 0.5f), (int) (topHandle.top - viewRect.top + 0.5f),
                                    (int) (topHandle.right - viewRect.left + 0.5f), (int) (topHandle.bottom - viewRect.top + 0.5f));
                            moveTopIcon.draw(canvas);
                            moveBottomIcon.setBounds((int) (bottomHandle.left - viewRect.left + 0.5f), (int) (bottomHandle.top - viewRect.top + 0.5f),
                                    (int) (bottomHandle.right - viewRect.left + 0.5f), (int) (bottomHandle.bottom - viewRect.top + 0.5f));
                            moveBottomIcon.draw(canvas);
                        } else {
                            rotateIcon.setBounds((int) (rotateHandle.left - viewRect.left + 0.5f), (int) (rotateHandle.top - viewRect.top + 0.5f),
                                    (int) (rotateHandle.right - viewRect.left + 0.5f), (int) (rotateHandle.bottom - viewRect.top + 0.5f));
                            rotateIcon.draw(canvas);
                            if (settingEnabled && isEditableType(bean.getType())) {
                                settingIcon.setBounds((int) (settingHandle.left - viewRect.left + 0.5f), (int) (settingHandle.top - viewRect.top + 0.5f),
                                        (int) (settingHandle.right - viewRect.left + 0.5f), (int) (settingHandle.bottom - viewRect.top + 0.5f));
                                settingIcon.draw(canvas);
                            }
                            closeIcon.setBounds((int) (closeHandle.left - viewRect.left + 0.5f), (int) (closeHandle.top - viewRect.top + 0.5f),
                                    (int) (closeHandle.right - viewRect.left + 0.5f), (int) (closeHandle.bottom - viewRect.top + 0.5f));
                            closeIcon.draw(canvas);
                            moveLeftIcon.setBounds((int) (leftHandle.left - viewRect.left + 0.5f), (int) (leftHandle.top - viewRect.top + 0.5f),
                                    (int) (leftHandle.right - viewRect.left + 0.5f), (int) (leftHandle.bottom - viewRect.top + 0.5f));
                            moveLeftIcon.draw(canvas);
                            moveRightIcon.setBounds((int) (rightHandle.left - viewRect.left + 0.5f), (int) (rightHandle.top - viewRect.top + 0.5f),
                                    (int) (rightHandle.right - viewRect.left + 0.5f), (int) (rightHandle.bottom - viewRect.top + 0.5f));
                            moveRightIcon.draw(canvas);
                            moveTopIcon.setBounds((int) (topHandle.left - viewRect.left + 0.5f), (int) (topHandle.top - viewRect.top + 0.5f),
                                    (int) (topHandle.right - viewRect.left + 0.5f), (int) (topHandle.bottom - viewRect.top + 0.5f));
                            moveTopIcon.draw(canvas);
                            moveBottomIcon.setBounds((int) (bottomHandle.left - viewRect.left + 0.5f), (int) (bottomHandle.top - viewRect.top + 0.5f),
                                    (int) (bottomHandle.right - viewRect.left + 0.5f), (int) (bottomHandle.bottom - viewRect.top + 0.5f));
                            moveBottomIcon.draw(canvas);
                        }
                        canvas.restoreToCount(saveCount);
                    }
                }
            } else {
                // Beans other than the selected one get the same clip, rotation, color filter and
                // scale, but no outline.
                ContainerItem bean = beans.get(i);
                RectF frame = bean.getFrame();
                tempRect.left = frame.left - viewRect.left;
                tempRect.top = frame.top - viewRect.top;
                tempRect.right = frame.right - viewRect.left;
                tempRect.bottom = frame.bottom - viewRect.top;
                saveCount = canvas.save();
                if (hasSourceBitmap && !bean.isTouched()) {
                    canvas.clipRect(contentRect.left - viewRect.left, contentRect.top - viewRect.top,
                            contentRect.right - viewRect.left, contentRect.bottom - viewRect.top);
                }
                canvas.rotate(bean.getRotation(), tempRect.centerX(), tempRect.centerY());
                if (isEditableType(bean.getType())) {
                    bitmapPaint.setColorFilter(createColorFilter((AdjustableItem) bean));
                } else {
                    bitmapPaint.setColorFilter(null);
                }
                canvas.scale(bean.getScaleX(), bean.getScaleY(), tempRect.centerX(), tempRect.centerY());
                if (bean instanceof BrushEditor) {
                    RectF cropRect = ((BrushEditor) bean).getCropRect();
                    cropDrawRect.left = cropRect.left - viewRect.left;
                    cropDrawRect.top = cropRect.top - viewRect.top;
                    cropDrawRect.right = cropRect.right - viewRect.left;
                    cropDrawRect.bottom = cropRect.bottom - viewRect.top;
                    canvas.drawBitmap(bean.getDisplayBitmap(), null, cropDrawRect, bitmapPaint);
                } else {
                    canvas.drawBitmap(bean.getDisplayBitmap(), null, tempRect, bitmapPaint);
                }
                canvas.restoreToCount(saveCount);
            }
        }
        // After all beans are drawn, the brush-size rings for an adjustable selected bean are
        // drawn on top so no bean covers them.
        if (selectedIndex < n && selectedIndex >= 0) {
            ContainerItem selectedBean = beans.get(selectedIndex);
            if (isEditableType(selectedBean.getType())) {
                drawCenterCircle(canvas, ((AdjustableItem) selectedBean).getStrokeRadius());
                drawSelectedCircle(canvas, ((AdjustableItem) selectedBean).getStrokeRadius());
            }
        }
    }

    @Override
    public void setDrawPaintWidthCircle(boolean mode) {
        drawCircleMode = mode;
    }

    /**
     * Ring of the current stroke radius at centerX and centerY, shown only while
     * setDrawPaintWidthCircle(true) is in effect.
     */
    private void drawCenterCircle(Canvas canvas, float radius) {
        if (drawCircleMode) {
            canvas.drawCircle(centerX - viewRect.left, centerY - viewRect.top, radius, circleFillPaint);
            canvas.drawCircle(centerX - viewRect.left, centerY - viewRect.top, radius, circleStrokePaint);
        }
    }

    /**
     * Ring of the stroke radius under the finger, shown while a brush stroke is moving.
     */
    private void drawSelectedCircle(Canvas canvas, float radius) {
        if (circleActive) {
            canvas.drawCircle(touchDownX - viewRect.left, touchDownY - viewRect.top, radius, circleStrokePaint);
        }
    }

    /**
     * Builds the color filter for an adjustable bean by concatenating a hue rotation, a saturation
     * matrix and a channel scale. With isShowOriginal every part is the identity, so the bean
     * draws unchanged. Otherwise brightness rotates all three color axes by that many degrees,
     * contrast multiplies red, green and blue, and alpha is inverted: an alpha of 0.25 multiplies
     * the bean's alpha by 0.75.
     */
    public ColorMatrixColorFilter createColorFilter(AdjustableItem bean) {
        ColorMatrixColorFilter filter = null;
        if (bean.isShowOriginal()) {
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, 0);
            hueMatrix.setRotate(1, 0);
            hueMatrix.setRotate(2, 0);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1);
            ColorMatrix brightnessMatrix = new ColorMatrix();
            brightnessMatrix.setScale(1, 1, 1, 1);
            ColorMatrix matrix = new ColorMatrix();
            matrix.postConcat(hueMatrix);
            matrix.postConcat(saturationMatrix);
            matrix.postConcat(brightnessMatrix);
            filter = new ColorMatrixColorFilter(matrix);
        } else {
            EmojiModel.ColorAdjustment adjust = bean.getAdjustParams();
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, adjust.brightness);
            hueMatrix.setRotate(1, adjust.brightness);
            hueMatrix.setRotate(2, adjust.brightness);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(adjust.saturation);
            ColorMatrix brightnessMatrix = new ColorMatrix();
            brightnessMatrix.setScale(adjust.contrast, adjust.contrast, adjust.contrast, 1.0f - adjust.alpha);
            ColorMatrix matrix = new ColorMatrix();
            matrix.postConcat(hueMatrix);
            matrix.postConcat(saturationMatrix);
            matrix.postConcat(brightnessMatrix);
            filter = new ColorMatrixColorFilter(matrix);
        }
        return filter;
    }

    /**
     * Hit-tests from the top bean down, mapping the point through each bean's matrix into its
     * frame space so rotated beans are tested in their own axes. The hit bean is moved to the end
     * of the list, so it becomes topmost, and the returned index is always size minus one; -1
     * means no hit. Indices held before the call can be stale afterwards.
     */
    private int findBeanAt(float x, float y, boolean skipNonAdjustable) {
        int sel = -1;
        if (beans != null) {
            int n = beans.size();
            for (int i = n - 1; i >= 0; i--) {
                ContainerItem bean = beans.get(i);
                // With skipNonAdjustable, beans whose type is not 1 or 7 cannot be picked, which
                // keeps edit mode on paintable beans.
                if (skipNonAdjustable && !isEditableType(bean.getType())) {
                    continue;
                }
                float[] pt = new float[2];
                bean.getMatrix().mapPoints(pt, new float[]{x, y});
                RectF frame = bean.getFrame();
                if (frame.contains(pt[0], pt[1])) {
                    // Reordering
                    beans.remove(i);
                    beans.addLast(bean);
                    sel = n - 1;
                    break;
                }
            }
        }
        return sel;
    }

    public void setTouchable(boolean mode) {
        touchable = mode;
    }

    /**
     * Each gesture is classified on ACTION_DOWN from raw screen coordinates, which share a space
     * with bean frames. MOVE and UP then act on touchMode, selectedBean and the pressed flags set
     * there. Panning and zooming of the image are delegated to the attacher by calling its onTouch
     * only in mode 4 or when nothing was hit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLaidOut) {
            return super.onTouchEvent(event);
        }
        if (!touchable) {
            return false;
        }
        // While a pop-up is shown every event is refused and the compose layer is hidden.
        if (hasPopView) {
            if (composeListener != null) {
                composeListener.setComposeAlpha(0f);
            }
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts with panning allowed and the selection visible; the branches
                // below turn these off as needed.
                photoView.setScrollEnabled(true);
                selectionVisible = true;
                moveStarted = false;
                // In edit mode with painting disabled, a second finger may still pinch the image.
                if (inEditMode && !canPaint) {
                    keepSelection = false;
                } else {
                    keepSelection = true;
                }

                if (composeListener != null) {
                    composeListener.setComposeAlpha(1f);
                }
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                // There is a valid selection: its handles and frame get first claim on the touch.
                if (selectedIndex >= 0 && selectedIndex < beans.size()) {
                    selectedBean = beans.get(selectedIndex);
                    if (selectedBean instanceof BrushEditor) {
                        // Snapshot before any change, so the release callback can receive the
                        // state before this gesture.
                        savedState = ((BrushEditor) selectedBean).snapshot();
                    }
                    // The touch point is mapped into the bean's unrotated frame space so the
                    // corner distances and side-handle tests work at any rotation.
                    float[] pt = new float[2];
                    selectedBean.getMatrix().mapPoints(pt, new float[]{touchDownX, touchDownY});
                    RectF frame = selectedBean.getFrame();
                    RectF leftHandle = selectedBean.getLeftHandle();
                    RectF rightHandle = selectedBean.getRightHandle();
                    RectF topHandle = selectedBean.getTopHandle();
                    RectF bottomHandle = selectedBean.getBottomHandle();

                    //bottom right
                    float bottomRightDist = (float) (Math.sqrt((pt[0] - frame.right) * (pt[0] - frame.right) + (pt[1] - frame.bottom) * (pt[1] - frame.bottom)));
                    //top left
                    float topLeftDist = (float) (Math.sqrt((pt[0] - frame.left) * (pt[0] - frame.left) + (pt[1] - frame.top) * (pt[1] - frame.top)));
                    //bottom left
                    float bottomLeftDist = (float) (Math.sqrt((pt[0] - frame.left) * (pt[0] - frame.left) + (pt[1] - frame.bottom) * (pt[1] - frame.bottom)));
                    // Edit mode: a touch inside the selected bean paints, a touch on another
                    // adjustable bean selects it, and anything else pans the image.
                    if (inEditMode) {
                        if (frame.contains(pt[0], pt[1])) {
                            // Painting turns off attacher scrolling so the stroke does not drag
                            // the image. Brush points are sent relative to the frame's top-left,
                            // or to the crop rect's top-left for a BrushEditor; for example a
                            // touch at 350,420 with the frame at 300,400 starts the brush at
                            // 50,20.
                            if (canPaint) {
                                photoView.setScrollEnabled(false);
                                draggingBean = true;
                                hasMoved = false;
                                circleActive = false;
                                float x = frame.left;
                                float y = frame.top;
                                if (selectedBean instanceof BrushEditor) {
                                    x = ((BrushEditor) selectedBean).getCropRect().left;
                                    y = ((BrushEditor) selectedBean).getCropRect().top;
                                }
                                ((AdjustableItem) selectedBean).moveBrush(touchDownX - x, touchDownY - y);
                            }
                            selectedBean.setTouched(true);
                            isDragging = true;
                            touchMode = 4;
                            requestRedraw();
                            if (hasSourceBitmap) {
                                photoView.onTouch(this, event);
                            }
                            return true;
                        } else {
                            // Only adjustable beans can be picked in edit mode; picking one
                            // notifies the setting listener so its controls can switch beans.
                            int sel = findBeanAt(touchDownX, touchDownY, true);
                            if (sel != -1) {
                                isDragging = true;
                                selectedIndex = sel;
                                selectedBean = beans.get(selectedIndex);
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 4;
                                if (settingListener != null) {
                                    settingListener.onBeanSelected(selectedBean);
                                }
                                if (hasSourceBitmap) {
                                    photoView.onTouch(this, event);
                                }
                                onSelectionChanged();
                                return true;
                            } else {
                                // Nothing under the finger: the image gets the gesture and the
                                // selection is hidden.
                                touchMode = 4;
                                selectionVisible = false;
                                if (hasSourceBitmap) {
                                    photoView.onTouch(this, event);
                                }
                                keepSelection = false;
                                if (hasSourceBitmap) {
                                    return true;
                                }
                                break;
                            }
                        }
                    } else {
                        // The selected bean is the top one. Inside its frame, handles are checked
                        // in a fixed order: rotate corner at bottom right, close at top left,
                        // setting at bottom left, then the four side handles; anything else inside
                        // the frame starts a drag in mode 1.
                        if (selectedIndex == beans.size() - 1) {
                            if (frame.contains(pt[0], pt[1])) {
                                // A corner counts as hit when the touch lies within the handle
                                // radius plus touch padding of it; the side handles use their own
                                // rects.
                                if (bottomRightDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 2;
                                } else if (topLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    closePressed = true;
                                } else if (settingEnabled && bottomLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    settingPressed = true;
                                } else if (leftHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 5;
                                } else if (rightHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 6;
                                } else if (topHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 7;
                                } else if (bottomHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 8;
                                } else {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 1;
                                    isDragging = true;
                                }
                                return true;
                            } else if (bottomRightDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 2;
                                return true;
                            } else if (settingEnabled && bottomLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                // The setting press does not return here; it reaches the shared
                                // return after this branch.
                                settingPressed = true;
                            } else if (topLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                closePressed = true;
                                return true;
                            } else if (leftHandle.contains(pt[0], pt[1])) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 5;
                                return true;
                            } else if (rightHandle.contains(pt[0], pt[1])) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 6;
                                return true;
                            } else if (topHandle.contains(pt[0], pt[1])) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 7;
                                return true;
                            } else if (bottomHandle.contains(pt[0], pt[1])) {
                                selectedBean.setTouched(true);
                                requestRedraw();
                                touchMode = 8;
                                return true;
                            } else {
                                // No handle was hit: another bean under the finger becomes
                                // selected and dragged in mode 3, and the compose listener learns
                                // that the selection changed.
                                int sel = findBeanAt(touchDownX, touchDownY, false);
                                if (sel != -1) {
                                    selectedIndex = sel;
                                    selectedBean = beans.get(selectedIndex);
                                    selectedBean.setTouched(true);
                                    if (selectedBean instanceof BrushEditor) {
                                        savedState = ((BrushEditor) selectedBean).snapshot();
                                    }
                                    requestRedraw();
                                    touchMode = 3;
                                    if (composeListener != null) {
                                        composeListener.onBeanChanged();
                                    }
                                    onSelectionChanged();
                                    return true;
                                } else {
                                    touchMode = 4;
                                    selectionVisible = false;
                                    selectedIndex = -1;
                                    if (hasSourceBitmap) {
                                        photoView.onTouch(this, event);
                                    }
                                    keepSelection = false;
                                }
                            }
                        } else {
                            int sel = findBeanAt(touchDownX, touchDownY, false);
                            if (sel != -1) {
                                onSelectionChanged();
                                // A different bean was hit: it takes the selection and is dragged
                                // in mode 3.
                                if (selectedBean != beans.get(sel)) {
                                    selectedIndex = sel;
                                    selectedBean = beans.get(selectedIndex);
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 3;
                                    if (composeListener != null) {
                                        composeListener.onBeanChanged();
                                    }
                                    return true;
                                }
                                // The hit bean is the current one, now at the top after
                                // findBeanAt, so its handles are checked and selectedIndex is
                                // updated to its new position.
                                if (frame.contains(pt[0], pt[1])) {
                                    if (bottomRightDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 2;
                                    } else if (topLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        closePressed = true;
                                    } else if (settingEnabled && bottomLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        settingPressed = true;
                                    } else if (leftHandle.contains(pt[0], pt[1])) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 5;
                                    } else if (rightHandle.contains(pt[0], pt[1])) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 6;
                                    } else if (topHandle.contains(pt[0], pt[1])) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 7;
                                    } else if (bottomHandle.contains(pt[0], pt[1])) {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 8;
                                    } else {
                                        selectedBean.setTouched(true);
                                        requestRedraw();
                                        touchMode = 1;
                                        isDragging = true;
                                    }
                                    selectedIndex = sel;
                                    return true;
                                }
                            } else {
                                // No bean was hit, but the selected bean's corner and side handles
                                // may still be under the finger since they reach past its frame.
                                if (bottomRightDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 2;
                                    return true;
                                } else if (settingEnabled && bottomLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    settingPressed = true;
                                } else if (topLeftDist <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    closePressed = true;
                                    return true;
                                } else if (leftHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 5;
                                    return true;
                                } else if (rightHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 6;
                                    return true;
                                } else if (topHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 7;
                                    return true;
                                } else if (bottomHandle.contains(pt[0], pt[1])) {
                                    selectedBean.setTouched(true);
                                    requestRedraw();
                                    touchMode = 8;
                                    return true;
                                } else {
                                    touchMode = 4;
                                    selectionVisible = false;
                                    selectedIndex = -1;
                                    if (hasSourceBitmap) {
                                        photoView.onTouch(this, event);
                                    }
                                    keepSelection = false;
                                }
                            }
                        }
                    }
                    // With a source bitmap the whole gesture is consumed here; without one it
                    // falls through to the superclass.
                    if (hasSourceBitmap) {
                        return true;
                    }
                } else {//none selected, try selecting
                    // No selection yet: the bean under the finger, if any, is selected,
                    // snapshotted and dragged in mode 3.
                    int sel = findBeanAt(touchDownX, touchDownY, false);
                    if (sel != -1) {
                        selectedIndex = sel;
                        selectedBean = beans.get(selectedIndex);
                        selectedBean.setTouched(true);
                        if (selectedBean instanceof BrushEditor) {
                            savedState = ((BrushEditor) selectedBean).snapshot();
                        }
                        requestRedraw();
                        touchMode = 3;
                        if (composeListener != null) {
                            composeListener.onBeanChanged();
                        }
                        onSelectionChanged();
                        return true;
                    } else {
                        touchMode = 4;
                        selectedIndex = -1;
                        selectionVisible = false;
                        // Nothing hit: the image gets the gesture, whatever hasSourceBitmap is.
                        photoView.onTouch(this, event);
                        keepSelection = false;
                        if (hasSourceBitmap) {
                            return true;
                        }
                    }
                }
                break;
            }
            // Release and cancel finish the gesture; a lifted second finger is treated the same
            // way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // This check must run before isDragging is cleared below. Modes 1 and 9 set
                // isDragging at the start, and the first effective move clears it, so for them the
                // callback runs only after real movement; the other modes listed reach it on any
                // release.
                if (((touchMode == 9)
                        || (touchMode == 1) || (touchMode == 3) || (touchMode == 2)
                        || (touchMode == 5) || (touchMode == 6)
                        || (touchMode == 7) || (touchMode == 8)) && !isDragging) {
                    if (selectedBean != null && selectedBean instanceof BrushEditor) {
                        onBrushEditorReleased((BrushEditor) selectedBean, savedState);
                    }
                }
                if (hasSourceBitmap && touchMode == 4) {
                    photoView.onTouch(this, event);
                }
                if (selectedBean != null) {
                    selectedBean.setTouched(false);
                }
                if (isDragging) {
                    isDragging = false;
                }
                // A close press survives only if no move followed it, because MOVE clears the
                // flag; then the selected bean is removed.
                if (closePressed) {
                    closePressed = false;
                    removeBean(selectedIndex);
                }
                // A setting tap on an adjustable bean switches to edit mode and tells the edit
                // listener.
                if (settingPressed && isEditableType(selectedBean.getType())) {
                    settingPressed = false;
                    inEditMode = true;
                    if (stickerEditListener != null) {
                        stickerEditListener.onSettingClicked();
                    }
                }
                settingPressed = false;
                // Outside edit mode the touch mode returns to idle; in edit mode it is kept. A
                // stroke that actually moved is closed and the setting listener is asked to
                // refresh.
                if (!inEditMode) {
                    touchMode = -1;
                } else {
                    if (draggingBean && hasMoved) {
                        circleActive = false;
                        ((AdjustableItem) selectedBean).finishStroke();
                        if (settingListener != null) {
                            settingListener.onEditRequested();
                        }
                    }
                }
                moveStarted = false;
                draggingBean = false;
                requestRedraw();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Panning moves go to the attacher only while no bean is being dragged.
                if (hasSourceBitmap && touchMode == 4 && !isDragging) {
                    photoView.onTouch(this, event);
                }
                // Two-finger transform: the bean rotates by the change in angle and scales by the
                // ratio of spans. For example, a span going from 200 to 220 scales by 1.1 and an
                // angle going from 30 to 35 degrees rotates by 5.
                if (!inEditMode && touchMode == 9) {
                    float span = getSpan(event);
                    // Until the span changes by more than the touch slop, the first pinch moves
                    // are ignored so a resting second finger does not jitter the bean.
                    if (isDragging) {
                        if (Math.abs(span - lastSpan) <= ViewConfiguration.getTouchSlop()) {
                            return true;
                        }
                    }
                    isDragging = false;
                    float angle = this.getAngle(event);
                    float deltaA = angle - lastAngle;
                    float rate = span / lastSpan;
                    selectedBean.rotateBy(deltaA);
                    selectedBean.scaleFrame(rate);
                    lastAngle = getAngle(event);
                    lastSpan = span;
                    requestRedraw();
                    return true;
                } else {
                    // Single-finger moves use raw coordinates to match touchDownX and touchDownY.
                    // Nothing happens until the finger passes TOUCH_SLOP on either axis; after
                    // that moveStarted lets every move through.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    float dx = x - touchDownX;
                    float dy = y - touchDownY;
                    if (moveStarted || Math.abs(dx) >= TouchConfig.TOUCH_SLOP || Math.abs(dy) >= TouchConfig.TOUCH_SLOP) {
                        moveStarted = true;
                    } else {
                        break;
                    }
                    // Painting draws a curve segment from the previous point to the current one,
                    // both relative to the frame or crop rect's top-left, and then makes the
                    // current point the previous one.
                    if (inEditMode && draggingBean) {
                        isDragging = false;
                        hasMoved = true;
                        circleActive = true;
                        RectF pivot = selectedBean.getFrame();
                        if (selectedBean instanceof BrushEditor) {
                            pivot = ((BrushEditor) selectedBean).getCropRect();
                        }
                        ((AdjustableItem) selectedBean).quadBrush(touchDownX - pivot.left, touchDownY - pivot.top,
                                x - pivot.left, y - pivot.top);
                        touchDownX = x;
                        touchDownY = y;
                        requestRedraw();
                    } else {
                        // Any real move cancels pending close and setting taps, so dragging from a
                        // corner handle never deletes the bean or opens its settings.
                        isDragging = false;
                        closePressed = false;
                        settingPressed = false;
                        // Modes 1 and 3 move the frame by the raw screen delta since the last
                        // move.
                        if ((touchMode == 1 || touchMode == 3)) {
                            selectedBean.moveFrame(dx, dy);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 2) {
                            selectedBean.rotateAndScale(touchDownX, touchDownY, x, y);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 5) {
                            float[] previousPt = new float[2];
                            selectedBean.getMatrix()
                                    .mapPoints(previousPt, new float[]{touchDownX, touchDownY});
                            float[] currentPt = new float[2];
                            selectedBean.getMatrix().mapPoints(currentPt, new float[]{x, y});
                            float dxPt = currentPt[0] - previousPt[0];
                            float dyPt = currentPt[1] - previousPt[1];
                            selectedBean.resizeLeft(dxPt);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 6) {
                            float[] previousPt = new float[2];
                            selectedBean.getMatrix()
                                    .mapPoints(previousPt, new float[]{touchDownX, touchDownY});
                            float[] currentPt = new float[2];
                            selectedBean.getMatrix().mapPoints(currentPt, new float[]{x, y});
                            float dxPt = currentPt[0] - previousPt[0];
                            float dyPt = currentPt[1] - previousPt[1];
                            selectedBean.resizeRight(dxPt);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 7) {
                            float[] previousPt = new float[2];
                            selectedBean.getMatrix()
                                    .mapPoints(previousPt, new float[]{touchDownX, touchDownY});
                            float[] currentPt = new float[2];
                            selectedBean.getMatrix().mapPoints(currentPt, new float[]{x, y});
                            float dxPt = currentPt[0] - previousPt[0];
                            float dyPt = currentPt[1] - previousPt[1];
                            selectedBean.resizeTop(dyPt);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 8) {
                            float[] previousPt = new float[2];
                            selectedBean.getMatrix()
                                    .mapPoints(previousPt, new float[]{touchDownX, touchDownY});
                            float[] currentPt = new float[2];
                            selectedBean.getMatrix().mapPoints(currentPt, new float[]{x, y});
                            float dxPt = currentPt[0] - previousPt[0];
                            float dyPt = currentPt[1] - previousPt[1];
                            selectedBean.resizeBottom(dyPt);
                            touchDownX = x;
                            touchDownY = y;
                            requestRedraw();
                        } else if (touchMode == 4) {
                            requestRedraw();
                        }
                    }
                }
                break;
            }
            // A second finger lands: the baseline span and angle are recorded so the first pinch
            // move compares against them.
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastSpan = getSpan(event);
                lastAngle = getAngle(event);
                // getX and getY are view-local, so viewRect's origin is added to reach the space
                // that bean frames use; only the first pointer is hit-tested.
                int sel = findBeanAt(event.getX(0) + viewRect.left, event.getY(0) + viewRect.top, false);
                if (sel != -1) {
                    touchMode = 9;
                    isDragging = true;
                    selectedIndex = sel;
                    selectedBean = beans.get(selectedIndex);
                    selectedBean.setTouched(true);
                    if (selectedBean instanceof BrushEditor) {
                        savedState = ((BrushEditor) selectedBean).snapshot();
                    }
                    onSelectionChanged();
                    requestRedraw();
                    return true;
                } else {
                    // On empty space the pinch goes to the image only when the current gesture has
                    // given up its selection.
                    if (hasSourceBitmap && !keepSelection) {
                        photoView.onTouch(this, event);
                    }
                    touchMode = 4;
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called on release with the selected BrushEditor and the snapshot taken when its gesture
     * began; this class does nothing with it so subclasses can record history.
     */
    protected void onBrushEditorReleased(BrushEditor bean, BrushEditor.HistoryState old) {

    }

    /**
     * Distance between pointers 0 and 1. With fewer than two pointers the lookup throws and
     * lastSpan is returned, so the scale ratio is 1. For pointers at (0,0) and (30,40) it is 50.
     */
    private float getSpan(MotionEvent event) {
        float span;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            span = (float) Math.sqrt((x * x) + (y * y));
        } catch (Exception e) {//to prevent (pointerindex out of range)
            span = lastSpan;
        }
        return span;
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, in the range -180 to 180 from
     * atan2. Falling back to lastAngle makes the rotation delta zero.
     */
    private float getAngle(MotionEvent event) {
        float deltaX, deltaY, angle;
        try {
            deltaX = event.getX(0) - event.getX(1);
            deltaY = event.getY(0) - event.getY(1);
            double radians = Math.atan2(deltaY, deltaX);
            angle = (float) Math.toDegrees(radians);
        } catch (Exception e) {//to prevent (pointerindex out of range)
            angle = lastAngle;
        }
        return angle;
    }

    /**
     * Adds an emoji at centerX and centerY, maps it through the current image matrix so it follows
     * the zoomed image, and selects it as the top bean. Does nothing before layout or for a null
     * emoji.
     */
    public void addEmoji(EmojiBean emoji) {
        if (!isLaidOut || emoji == null) {
            return;
        }
        EmojiModel newSticker = new EmojiModel(centerX, centerY, emoji);
        newSticker.applyMatrix(getImageMatrix());

        beans.addLast(newSticker);
        selectedIndex = beans.size() - 1;
        selectionVisible = true;
        requestRedraw();

        if (composeListener != null) {
            composeListener.onBeanChanged();
            composeListener.setHasBeans(true);
            composeListener.onBeanAdded(newSticker);
        }
    }

    /**
     * Like addEmoji for text, and it registers this view as the model's listener so changes in the
     * model trigger onModelChanged and a redraw.
     */
    public void addText(String text) {
        if (!isLaidOut) {
            return;
        }
        StickerModel newSticker = new StickerModel(centerX, centerY, text);
        newSticker.setListener(this);
        newSticker.applyMatrix(getImageMatrix());
        beans.addLast(newSticker);
        selectedIndex = beans.size() - 1;
        selectionVisible = true;
        requestRedraw();
        if (composeListener != null) {
            composeListener.onBeanChanged();
            composeListener.setHasBeans(true);
            composeListener.onBeanAdded(newSticker);
        }
    }

    /**
     * Appends a ready-made bean on top and selects it; unlike addEmoji and addText it neither
     * waits for layout nor applies the image matrix.
     */
    public void addBean(ContainerItem bean) {
        beans.addLast(bean);
        selectedIndex = beans.size() - 1;
        selectionVisible = true;
        requestRedraw();
        if (composeListener != null) {
            composeListener.onBeanChanged();
            composeListener.setHasBeans(true);
            composeListener.onBeanAdded(bean);
        }
    }

    public void setCenter(float cx, float cy) {
        this.centerX = cx;
        this.centerY = cy;
    }

    @Override
    public void setCanPaint(boolean paint) {
        canPaint = paint;
    }

    /**
     * Removes the bean at position when it is in range. onSelectionChanged and onBeanRemoved run
     * before release so subclasses still see the bean intact. The new top bean becomes selected,
     * or -1 when the list is empty.
     */
    public void removeBean(int position) {
        if (position < beans.size() && position >= 0) {
            ContainerItem toRemove = beans.remove(position);
            onSelectionChanged();
            onBeanRemoved(toRemove);
            toRemove.release();
            final int nb = beans.size();
            //make last bean selected
            selectedIndex = nb - 1;
            requestRedraw();
            if (composeListener != null) {
                composeListener.onBeanChanged();
                if (nb == 0) {
                    composeListener.setHasBeans(false);
                }
                composeListener.onBeanRemoved(toRemove);
            }
        }
    }

    protected void onSelectionChanged() {

    }

    protected void onBeanRemoved(ContainerItem removedBean) {

    }

    public void setHaveSrcBitmap(boolean have) {
        hasSourceBitmap = have;
    }

    /**
     * Removes every EmojiModel whose bean name equals stickerId. The index advances only when
     * nothing is removed, because removal shifts the next bean into the same index: for [A, A, B]
     * removing A, index 0 is tested three times and then B at index 0 is kept.
     */
    public void removeBeanByName(String stickerId) {
        if (beans != null) {
            int nb = beans.size();
            int cnt = 0;
            while (cnt < nb) {
                if (beans.get(cnt) instanceof EmojiModel) {
                    String id = ((EmojiModel) beans.get(cnt)).getBean().getName();
                    if (id != null && id.equals(stickerId)) {
                        beans.remove(cnt);
                        nb--;
                    } else {
                        cnt++;
                    }
                } else {
                    cnt++;
                }
            }

            // Selection moves to the top bean, or -1 if none remain.
            selectedIndex = beans.size() - 1;
            requestRedraw();
            if (composeListener != null) {
                composeListener.onBeanChanged();
                if (nb == 0) {
                    composeListener.setHasBeans(false);
                }
            }
        }
    }

    /**
     * Returns the live list itself, so a caller's changes alter what is drawn and can invalidate
     * selectedIndex.
     */
    public LinkedList<ContainerItem> getBeans() {
        return beans;
    }

    ValueAnimator animator;

    /**
     * Animates the selected bean's rotation by angle degrees over 200 ms. A running animation is
     * ended first so it lands on its final value before this one reads the start. The bean and
     * start rotation are captured, so a selection change mid-animation does not redirect it: from
     * 30 degrees with angle 90 it ends at 120.
     */
    public void animateRotation(final float angle) {
        if (selectedIndex == -1) {
            return;
        }
        if (animator != null) {
            if (animator.isRunning()) {
                animator.end();
            }
        }
        selectedBean = beans.get(selectedIndex);
        final float startRotation = selectedBean.getRotation();
        final ContainerItem rotatingBean = selectedBean;
        animator = ValueAnimator.ofFloat(0, angle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float angleChange = (Float) valueAnimator.getAnimatedValue();
                rotatingBean.setRotation(startRotation + angleChange);
                requestRedraw();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Animates a mirror flip over 200 ms. Only a scale of exactly 1 animates from 1 to -1; any
     * other value animates from -1 to 1. Each frame passes the interpolated weight to the bean's
     * flip.
     */
    public void animateFlip(final boolean horizontal) {
        if (selectedIndex == -1) {
            return;
        }
        if (animator != null) {
            if (animator.isRunning()) {
                animator.end();
            }
        }
        selectedBean = beans.get(selectedIndex);
        if (horizontal) {
            if (selectedBean.getScaleX() == 1) {
                animator = ValueAnimator.ofFloat(1, -1);
            } else {
                animator = ValueAnimator.ofFloat(-1, 1);
            }
        } else {
            if (selectedBean.getScaleY() == 1) {
                animator = ValueAnimator.ofFloat(1, -1);
            } else {
                animator = ValueAnimator.ofFloat(-1, 1);
            }
        }
        final ContainerItem flippingBean = selectedBean;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float weight = (Float) valueAnimator.getAnimatedValue();
                flippingBean.flip(horizontal, weight);
                requestRedraw();
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Moves the selected bean to the end of the list so it is drawn over the others; nothing
     * happens when there is no selection or it is already on top.
     */
    public void moveBeanToTop() {
        if (selectedIndex == -1 || selectedIndex == beans.size() - 1) {
            return;
        }
        ContainerItem bean = beans.remove(selectedIndex);
        beans.addLast(bean);
        selectedIndex = beans.size() - 1;
        requestRedraw();
    }

    /**
     * Moves the selected bean to index 0 so every other bean is drawn over it.
     */
    public void moveBeanToBottom() {
        if (selectedIndex == -1 || selectedIndex == 0) {
            return;
        }
        ContainerItem bean = beans.remove(selectedIndex);
        beans.addFirst(bean);
        selectedIndex = 0;
        requestRedraw();
    }

    /**
     * Releases and drops every bean, stops any animation, tells the compose listener nothing is
     * left and empties the shared EmojiCache. Does nothing before layout.
     */
    public void clearAll() {
        if (!isLaidOut) {
            return;
        }
        for (ContainerItem bean : beans) {
            bean.release();
        }
        beans.clear();
        selectedIndex = -1;
        requestRedraw();
        if (animator != null) {
            animator.cancel();
        }
        if (composeListener != null) {
            composeListener.setHasBeans(false);
        }
        if (photoView != null) {
            photoView.update();
        }
        EmojiCache.getInstance().clear();
    }

    /**
     * This and the other single-bean edit methods below act on beans.get(selectedIndex), so a
     * valid selection is required; LinkedList.get rejects -1. Only types 1 and 7 are cast to
     * AdjustableItem.
     */
    @Override
    public void clearAdjust() {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).clearAdjust();
                requestRedraw();
            }
        }
    }

    @Override
    public void setShowSrc(boolean showSrc) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setShowOriginal(showSrc);
                requestRedraw();
            }
        }
    }

    @Override
    public void resetStrokes() {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).resetStrokes();
                requestRedraw();
            }
        }
    }

    /**
     * Leaves edit mode and resets every adjustable bean, not only the selected one.
     */
    @Override
    public void resetAll() {
        inEditMode = false;
        for (ContainerItem bean : beans) {
            if (isEditableType(bean.getType())) {
                ((AdjustableItem) bean).resetAll();
            }
        }
        requestRedraw();
    }

    /**
     * Leaves edit mode and calls resetEdit on every adjustable bean.
     */
    @Override
    public void resetEdit() {
        inEditMode = false;
        for (ContainerItem bean : beans) {
            if (isEditableType(bean.getType())) {
                ((AdjustableItem) bean).resetEdit();
            }
        }
        requestRedraw();
    }

    @Override
    public void pushAdjust() {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).pushAdjust();
                requestRedraw();
            }
        }
    }

    @Override
    public void popAdjust() {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).popAdjust();
                requestRedraw();
            }
        }
    }

    @Override
    public void undoStroke() {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).undoStroke();
                requestRedraw();
            }
        }
    }

    /**
     * Returns null when nothing is selected instead of indexing the list.
     */
    @Override
    public ContainerItem getCurrentBean() {
        return selectedIndex != -1 ? beans.get(selectedIndex) : null;
    }

    /**
     * The redraw runs even when the selected bean is not adjustable.
     */
    @Override
    public void setAdjustBrightness(float val) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setAdjustBrightness(val);
            }
        }
        requestRedraw();
    }

    @Override
    public void setAdjustSaturation(float val) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setAdjustSaturation(val);
            }
        }
        requestRedraw();
    }

    @Override
    public void setAdjustContrast(float val) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setAdjustContrast(val);
                requestRedraw();
            }
        }
    }

    @Override
    public void setAdjustAlpha(float val) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setAdjustAlpha(val);
                requestRedraw();
            }
        }
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setStrokeWidth(strokeWidth);
                requestRedraw();
            }
        }
    }

    /**
     * Mode and style changes take effect in later strokes, so no redraw is requested.
     */
    @Override
    public void setPaintMode(int mode) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setPaintMode(mode);
            }
        }
    }

    @Override
    public void setPaintStyle(int style) {
        ContainerItem selectedBean = beans.get(selectedIndex);
        if (selectedBean != null) {
            if (isEditableType(selectedBean.getType())) {
                ((AdjustableItem) selectedBean).setBlurMode(style);
            }
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Beans of type 5 are the ones cast to StickerModel and read for duration, frame time and
     * playback below.
     */
    public boolean hasVideoBean() {
        boolean has = false;
        for (ContainerItem bean : beans) {
            if (bean.getType() == 5) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Returns the longest duration among type-5 beans, doubled until it is at least 1000. For a
     * longest of 300 that is 300, 600, 1200. With none it stays 0 and the loop is skipped, since
     * doubling 0 would never end.
     */
    public int getDuration() {
        int duration = 0;
        for (ContainerItem bean : beans) {
            if (bean.getType() == 5) {
                int frameCount = ((StickerModel) bean).getDuration();
                if (frameCount > duration) {
                    duration = frameCount;
                }
            }
        }
        // double the longest duration until it reaches at least 1000
        if (duration != 0) {
            while (duration < 1000) {
                duration = duration * 2;
            }
        }
        return duration;
    }

    /**
     * Largest current frame time among type-5 beans, or 0 when there are none.
     */
    public float getFrame() {
        float frame = 0;
        for (ContainerItem bean : beans) {
            if (bean.getType() == 5) {
                float currentFrame = ((StickerModel) bean).getFrameTime();
                if (currentFrame > frame) {
                    frame = currentFrame;
                }
            }
        }
        return frame;
    }

    public void pauseVideos() {
        for (ContainerItem bean : beans) {
            if (bean.getType() == 5) {
                ((StickerModel) bean).pause();
            }
        }
    }

    public void playVideos() {
        for (ContainerItem bean : beans) {
            if (bean.getType() == 5) {
                ((StickerModel) bean).play();
            }
        }
    }

    /**
     * Draws the source bitmap at full size, then each bean on top in list order, into cacheBitmap,
     * which is reused while the source size is unchanged. A missing or recycled source is returned
     * as is. The same bitmap object is returned each time, so a caller keeping one frame must copy
     * it before the next call.
     */
    public Bitmap renderBitmap(int frame) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return sourceBitmap;
        }
        Matrix matrix = getImageMatrix();
        // Matrix.getValues fills the first nine entries; index 0 is the x scale and index 4 the y
        // scale of the image matrix.
        float[] values = new float[10];
        matrix.getValues(values);
        if (cacheBitmap == null || sourceBitmap.getWidth() != cacheBitmap.getWidth()
                || sourceBitmap.getHeight() != cacheBitmap.getHeight()) {
            cacheBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas renderer = new Canvas(cacheBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        renderer.drawBitmap(sourceBitmap, 0, 0, paint);
        final int n = beans.size();
        RectF dst = new RectF();
        for (int i = 0; i < n; i++) {
            ContainerItem bean = beans.get(i);
            RectF src;
            if (bean instanceof BrushEditor) {
                src = ((BrushEditor) bean).getCropRect();
            } else {
                src = bean.getFrame();
            }
            // Frames are made relative to the displayed image's top-left, then the canvas is
            // divided by the display scale to reach source pixels. At a display scale of 0.5, a
            // bean 100 units right of the image edge lands 200 pixels in.
            dst.left = src.left - contentRect.left;
            dst.top = src.top - contentRect.top;
            dst.right = src.right - contentRect.left;
            dst.bottom = src.bottom - contentRect.top;
            renderer.save();
            renderer.scale(1.0f / values[0], 1.0f / values[4]);
            renderer.rotate(bean.getRotation(), dst.centerX(), dst.centerY());
            renderer.scale(bean.getScaleX(), bean.getScaleY(), dst.centerX(), dst.centerY());
            // Type-5 beans draw the frame at frame modulo their duration, so shorter ones loop
            // within the longer output.
            if (bean.getType() == 5) {
                int frameNb = frame % ((StickerModel) bean).getDuration();
                Bitmap temp = ((StickerModel) bean).getFrameBitmap(frameNb);
                renderer.drawBitmap(temp, null, dst, paint);
            } else {
                Bitmap temp = bean.getDisplayBitmap();
                renderer.drawBitmap(temp, null, dst, paint);
            }
            renderer.restore();
        }
        return cacheBitmap;
    }

    /**
     * Drops the cached bitmap so the next renderBitmap allocates a fresh one.
     */
    public void clearCache() {
        cacheBitmap = null;
    }

    /**
     * The frame number is cast to int before rendering.
     */
    @Override
    public Bitmap getFrameBitmap(long frame) {
        return renderBitmap((int) frame);
    }

    /**
     * Returns the live contentRect, which the matrix callback keeps updating.
     */
    public RectF getDrawableRect() {
        return contentRect;
    }

    /**
     * Only changes whether the setting handle is drawn and hit-tested.
     */
    public void setHaveSetting(boolean val) {
        settingEnabled = val;
    }

    public void setStickerEditListener(StickerEditListener listener) {
        stickerEditListener = listener;
    }

    @Override
    public void setStickerEditSettingListener(StickerSettingListener listener) {
        settingListener = listener;
    }

    @Override
    public void onModelChanged() {
        requestRedraw();
    }

    public void setListener(ComposeListener composeListener) {
        this.composeListener = composeListener;
    }

    /**
     * While true, onTouchEvent refuses every event and hides the compose layer.
     */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    /**
     * Coalesces redraw requests: a new message is queued only if none is pending, so many calls
     * before the next message runs cause a single postInvalidate.
     */
    public void requestRedraw() {
        if (!invalidateHandler.hasMessages(257)) {
            invalidateHandler.sendEmptyMessage(257);
        }
    }

    /**
     * Rotation and scale methods from here on forward to the attacher, which owns the image
     * matrix; its changes reach the beans through the matrix callback.
     */
    public void setPhotoViewRotation(float degrees) {
        photoView.setRotationTo(degrees);
    }

    public void setRotationTo(float rotationDegree) {
        photoView.setRotationTo(rotationDegree);
    }

    public void setRotationBy(float rotationDegree) {
        photoView.setRotationBy(rotationDegree);
    }

    public RectF getDisplayRect() {
        return photoView.getDisplayRect();
    }

    public Matrix getDisplayMatrix() {
        return photoView.getDisplayMatrix();
    }

    @Deprecated
    public float getMinScale() {
        return getMinimumScale();
    }

    public float getMinimumScale() {
        return photoView.getMinimumScale();
    }

    @Deprecated
    public float getMidScale() {
        return getMediumScale();
    }

    public float getMediumScale() {
        return photoView.getMediumScale();
    }

    @Deprecated
    public float getMaxScale() {
        return getMaximumScale();
    }

    public float getMaximumScale() {
        return photoView.getMaximumScale();
    }

    public float getScale() {
        return photoView.getScale();
    }

    /**
     * Reports the attacher's scale type; the view itself always uses MATRIX.
     */
    @Override
    public ScaleType getScaleType() {
        return photoView.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        photoView.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    @Deprecated
    public void setMinScale(float minScale) {
        setMinimumScale(minScale);
    }

    public void setMinimumScale(float minimumScale) {
        photoView.setMinimumScale(minimumScale);
    }

    @Deprecated
    public void setMidScale(float midScale) {
        setMediumScale(midScale);
    }

    public void setMediumScale(float mediumScale) {
        photoView.setMediumScale(mediumScale);
    }

    @Deprecated
    public void setMaxScale(float maxScale) {
        setMaximumScale(maxScale);
    }

    public void setMaximumScale(float maximumScale) {
        photoView.setMaximumScale(maximumScale);
    }

    /**
     * The attacher recomputes its matrix for the new drawable; this path does not update
     * sourceBitmap or isLaidOut.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (null != photoView) {
            photoView.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != photoView) {
            photoView.update();
        }
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
        photoView.setOnMatrixChangeListener(listener);
    }

    /**
     * Long-press listeners go to the attacher, which receives the touches.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        photoView.setOnLongClickListener(l);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photoView.setOnPhotoTapListener(listener);
    }

    public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener() {
        return photoView.getOnPhotoTapListener();
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        photoView.setOnViewTapListener(listener);
    }

    public PhotoViewAttacher.OnViewTapListener getOnViewTapListener() {
        return photoView.getOnViewTapListener();
    }

    public void setScale(float scale) {
        photoView.setScale(scale);
    }

    /**
     * Scale type changes go to the attacher only; the constructor fixed the view's own type to
     * MATRIX through super. During the super constructor photoView is still null, hence the check.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != photoView) {
            photoView.setScaleType(scaleType);
        }
    }

    public void setZoomable(boolean zoomable) {
        photoView.setZoomable(zoomable);
    }

    public Bitmap getVisibleRectangleBitmap() {
        return photoView.getVisibleRectangleBitmap();
    }

    public void setZoomTransitionDuration(int milliseconds) {
        photoView.setZoomTransitionDuration(milliseconds);
    }

    public PhotoView getIPhotoViewImplementation() {
        return photoView;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        photoView.setOnDoubleTapListener(onDoubleTapListener);
    }

    public float getBaseScale() {
        return photoView.getBaseScale();
    }

    /**
     * The attacher is detached before the view's own teardown.
     */
    @Override
    protected void onDetachedFromWindow() {
        photoView.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    /**
     * Fits the source bitmap centered inside the given bounds, keeping its aspect ratio.
     *
     * @param displayRect display bounds
     */
    private void computeFitRect(RectF displayRect) {
        // Example: a 2000x1000 bitmap in a 1000x1000 area is wider in ratio, so it becomes
        // 1000x500 and is centered with a 250 offset at top and bottom.
        fitRect = new RectF();
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();
        float containerWidth = displayRect.width();
        float containerHeight = displayRect.height();

        if (bitmapWidth / bitmapHeight > containerWidth / containerHeight) {
            bitmapHeight = containerWidth / bitmapWidth * bitmapHeight;
            bitmapWidth = containerWidth;
        } else {
            bitmapWidth = bitmapWidth * (containerHeight / bitmapHeight);
            bitmapHeight = containerHeight;
        }
        fitRect.left = (containerWidth - bitmapWidth) / 2 + displayRect.left;
        fitRect.top = (containerHeight - bitmapHeight) / 2 + displayRect.top;
        fitRect.right = bitmapWidth + fitRect.left;
        fitRect.bottom = bitmapHeight + fitRect.top;
    }

    /**
     * Asks every bean to reposition using the image's intrinsic rect, fitRect, the current image
     * matrix and viewRect; the matrix callback calls it only after layout, when those rects are
     * set.
     */
    private void refitBeans() {
        int n = beans.size();
        for (int i = 0; i < n; i++) {
            beans.get(i).adjustToFit(imageRect, fitRect, getImageMatrix(), tempMatrix, viewRect);
        }
    }

    /**
     * Types 1 and 7 are the ones treated as AdjustableItem: they get color filters, settings,
     * brush strokes and edit mode; subclasses can override this test.
     */
    protected boolean isEditableType(int type) {
        return type == 1 || type == 7;
    }

    /**
     * onBeanSelected fires when a touch in edit mode picks a different adjustable bean;
     * onEditRequested fires after each stroke that moved.
     */
    public interface StickerSettingListener {
        void onBeanSelected(ContainerItem bean);

        void onEditRequested();
    }

    /**
     * Fired when the setting handle of an adjustable bean is released, right after edit mode is
     * switched on.
     */
    public interface StickerEditListener {
        void onSettingClicked();
    }
}
