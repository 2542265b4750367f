/*
 * Hosts a list of overlay items (EmojiModel, StickerModel, TextItem and BrushEditor images) and
 * turns touches into selection, dragging, pinch rotate and scale, corner rotate and scale,
 * side-handle resizing, corner delete, and an edit mode that paints strokes on adjustable items.
 * onTouchEvent keeps per-gesture state in touchMode, the armed flags, downX/downY and activeItem,
 * changes the items, and calls requestRedraw, which merges redraw requests through a handler
 * message; onDraw reads the same state to decide clipping and which handles to show. Item frames
 * are in raw screen coordinates, and both drawing and touch handling subtract rect, which is
 * captured at the first layout, so the view must be laid out before items respond to touch. The
 * list order is the draw order, with the last item on top, and hit-testing moves a hit item to the
 * end. compositeOnBitmap and drawItemsOnCanvas render the same items at a given scale and
 * animation frame for export.
 */
package com.melbera.camera.ui.stash.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.app.AppApplication;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.model.EmojiModel;
import com.melbera.camera.model.StickerModel;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;
import com.melbera.camera.ui.image.emoji.EmojiControls;
import com.melbera.camera.ui.stash.container.module.BrushEditor;
import com.melbera.camera.util.TouchConfig;
import com.melbera.camera.util.ViewUtils;
import com.melbera.camera.widget.font.FontType;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ContainerView extends FrameLayout implements StickerModel.StickerModelListener, EmojiControls {

    /**
     * Resolved once, when the class is loaded, through the application instance, so that instance
     * must already exist the first time this class is used.
     */
    private static final String dragDeleteHint = AppApplication.getInstance().getString(R.string.drag_to_delete);

    /**
     * The view's own rectangle in screen coordinates, taken from ViewUtils.getViewRect on the
     * first layout only. Item frames are in the same space, so subtracting rect.left and rect.top
     * gives canvas coordinates; for example, a frame left of 120 in a view whose left is 20 is
     * drawn at x 100.
     */
    protected RectF rect;
    /**
     * Scratch rect that onDraw reuses for a BrushEditor's crop rect in canvas coordinates.
     */
    private RectF bitmapRect;
    /**
     * boundRect converted to canvas coordinates; null until a bound is set. onDraw clips to it
     * only while touchMode is -1, so an item in mid-gesture stays visible past the bound.
     */
    private RectF clipRect;
    /**
     * Scratch rect that onDraw reuses for each item's frame in canvas coordinates.
     */
    private RectF itemRect;
    /**
     * Copy of the active item's frame, taken when a gesture grabs the item; animateBackTo uses its
     * centre as the return point.
     */
    private RectF selectedStartRect;
    /**
     * Optional area in screen coordinates. When set, new emoji and text items are laid out in it,
     * setBoundRect drops items wholly outside it, a drag that leaves it snaps back on release, and
     * exports shift by its origin instead of rect's.
     */
    protected RectF boundRect;
    /**
     * White 2dp outline shared by the centre brush-size circle and the touch-point circle.
     */
    private Paint strokePaint;
    /**
     * Translucent fill for the centre brush-size circle.
     */
    private Paint maskPaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    /**
     * 1dp outline of the selected item's frame; in edit mode dashEffect is set on it for one draw
     * and then removed again.
     */
    private Paint borderPaint;
    /**
     * Handle icons; onDraw sets each one's bounds from the matching handle rect of the selected
     * item on every draw.
     */
    private Drawable rotateIcon;
    private Drawable closeIcon;
    private Drawable settingIcon;
    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable topHandle;
    private Drawable bottomHandle;
    /**
     * Dash pattern for the edit-mode border, built in initView.
     */
    private DashPathEffect dashEffect;
    /**
     * Draw order: index 0 is drawn first and later entries over it, except that onDraw draws the
     * selected item after all the others.
     */
    protected LinkedList<com.melbera.camera.ui.stash.container.module.ContainerItem> items;
    /**
     * -1 means no selection. getCurrentBean and onDraw check it against items.size() before
     * indexing.
     */
    protected int selectedIndex;
    /**
     * Cleared when a touch-down lands on no item, which hides the border and icons until a later
     * touch-down or an item add sets it again.
     */
    protected boolean showHandles = true;
    /**
     * Raw screen position of the previous touch point. Set at touch-down and moved to the current
     * point after each applied move, so each move applies only the change since the one before.
     */
    private float downX, downY;
    /**
     * -1 idle, 2 body drag, 3 pinch, 4 release reported, 5 snap-back running, 6 bottom-right
     * corner, 7 to 10 the left, right, top and bottom handles.
     */
    private int touchMode;
    /**
     * Set when a touch-down hits the top-left corner; any move past TOUCH_SLOP clears it, and a
     * release with it still set removes the selected item.
     */
    private boolean deleteArmed = false;
    /**
     * Set when a touch-down hits the bottom-left corner while settingEnabled is true; a release
     * with it still set enters edit mode if the item is editable.
     */
    private boolean editArmed = false;
    /**
     * True only when the touch-down landed on the body of the item that was already selected; sent
     * to onItemReleased as previouslySelected.
     */
    private boolean justSelected;
    /**
     * True from a touch-down that grabs an item until the first applied move or pinch step. While
     * set, a release reports onItemReleased as a tap and skips onBrushEditorReleased.
     */
    private boolean pendingSelect;
    /**
     * Set once an edit-mode stroke has moved past TOUCH_SLOP; the release uses it to decide
     * whether to finish the stroke.
     */
    private boolean editMoved;
    /**
     * Set when a touch-down hits no item and cleared by any applied move; on release with
     * autoAddText on, it makes a placeholder text item at the touch-down point.
     */
    private boolean tapOnEmpty;
    private ItemSelectedListener itemSelectedListener;
    private Vibrator vibrator;
    /**
     * The item the current or most recent gesture acts on. Package-private so
     * RectAnimationListener can reach it; it is kept after release and set to null only by
     * releaseResources.
     */
    com.melbera.camera.ui.stash.container.module.ContainerItem activeItem;
    /**
     * Snapshot of a BrushEditor taken at touch-down, passed to onBrushEditorReleased after the
     * gesture.
     */
    protected BrushEditor.HistoryState itemHandle;
    /**
     * When false, an edit-mode touch inside the frame marks the item touched without starting a
     * stroke.
     */
    private boolean canPaint = true;
    /**
     * Entered when a release commits an armed bottom-left corner on an editable item; cleared by
     * resetAll and resetEdit. While set, single-finger drags become brush strokes instead of
     * moves.
     */
    private boolean editMode = false;
    /**
     * When true, onDraw shows the brush size as a circle at the centre of the bound area for an
     * editable selected item.
     */
    private boolean drawPaintCircle = false;
    /**
     * True while an edit-mode touch that began inside the frame with canPaint set is in progress;
     * moves draw strokes only while it holds.
     */
    private boolean editDragging = false;
    /**
     * Guards the one-time capture of rect in onLayout; the item gesture code in onTouchEvent also
     * waits for it.
     */
    private boolean layoutDone = false;
    private ContainerListener containerListener;
    private ValueAnimator moveAnimator;
    private ValueAnimator scaleAnimator;
    /**
     * Runs the return of an item dragged wholly outside boundRect; releaseResources cancels it if
     * it is still running.
     */
    private ValueAnimator snapBackAnimator;

    Matrix matrix = new Matrix();

    /**
     * Target rect for the selected item's bitmap while showPreview is true.
     */
    private RectF previewRect = new RectF();

    /**
     * When true, onDraw draws the selected item unrotated into previewRect, and release skips the
     * snap-back.
     */
    private boolean showPreview = false;


    /**
     * 超出预设边界
     */
    private boolean outOfBounds = false;

    /**
     * 点击自动添加文字
     */
    private boolean autoAddText = false;

    /**
     * Initialised to true, so initView, which runs after field initialisers, always loads the
     * setting icon; setHaveSetting later switches only the bottom-left corner hit test and the
     * drawing of that icon.
     */
    private boolean settingEnabled = true;

    /**
     * Turns MSG_REDRAW messages into postInvalidate on the view, holding the view weakly so queued
     * messages do not keep a detached view alive.
     */
    private static class RedrawHandler extends Handler {

        private final WeakReference<View> viewRef;

        private RedrawHandler(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the view has already been collected, the message is dropped.
            if (msg.what == MSG_REDRAW && viewRef.get() != null) {
                viewRef.get().postInvalidate();
            }
        }
    }

    private static final int MSG_REDRAW = 0x101;

    /**
     * Made with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the view.
     */
    private Handler redrawHandler = new RedrawHandler(this);

    /**
     * Types 1 and 7 are the ones cast to AdjustableItem throughout this class; every such cast is
     * guarded by this test.
     */
    protected boolean isEditableType(int type) {
        return type == 1 || type == 7;
    }

    /**
     * Hook called on release after a move, pinch, rotate or resize gesture on a BrushEditor that
     * went past the pending-select stage, with the snapshot taken when that item was grabbed. The
     * default does nothing.
     */
    protected void onBrushEditorReleased(BrushEditor item, BrushEditor.HistoryState before) {
    }

    /**
     * The EmojiControls methods from here on act on the selected item only when its type passes
     * isEditableType, which is what lets the AdjustableItem cast hold; otherwise they leave every
     * item unchanged.
     */
    @Override
    public void setShowSrc(boolean showSrc) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setShowOriginal(showSrc);
            requestRedraw();
        }

    }

    @Override
    public void clearAdjust() {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).clearAdjust();
            requestRedraw();
        }
    }

    @Override
    public void resetStrokes() {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).resetStrokes();
            requestRedraw();
        }
    }

    /**
     * Forwards to setAdjustBrightness. Unlike setAdjustContrast and setAdjustAlpha, this redraws even
     * when no editable item is selected.
     */
    @Override
    public void setAdjustBrightness(float brightness) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setAdjustBrightness(brightness);
        }
        requestRedraw();
    }

    /**
     * Like setAdjustBrightness, this redraws even when no editable item is selected.
     */
    @Override
    public void setAdjustSaturation(float saturation) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setAdjustSaturation(saturation);
        }
        requestRedraw();
    }

    /**
     * Redraws only when an editable item took the value, unlike the brightness and saturation
     * setters.
     */
    @Override
    public void setAdjustContrast(float contrast) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setAdjustContrast(contrast);
            requestRedraw();
        }
    }

    @Override
    public void setAdjustAlpha(float alpha) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setAdjustAlpha(alpha);
            requestRedraw();
        }
    }

    /**
     * No redraw here; the new mode shows on the next draw that some other call triggers.
     */
    @Override
    public void setPaintMode(int mode) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setPaintMode(mode);
        }
    }

    /**
     * Passed on as setBlurMode on the item, also without a redraw.
     */
    @Override
    public void setPaintStyle(int mode) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setBlurMode(mode);
        }
    }

    /**
     * pushAdjust, popAdjust and undoStroke pass straight through to the selected editable item and
     * then redraw; the item keeps whatever history they use.
     */
    @Override
    public void pushAdjust() {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            com.melbera.camera.ui.stash.container.module.AdjustableItem item = (com.melbera.camera.ui.stash.container.module.AdjustableItem) bean;
            item.pushAdjust();
            requestRedraw();
        }
    }

    @Override
    public void popAdjust() {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            com.melbera.camera.ui.stash.container.module.AdjustableItem item = (com.melbera.camera.ui.stash.container.module.AdjustableItem) bean;
            item.popAdjust();
            requestRedraw();
        }
    }

    @Override
    public void undoStroke() {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && isEditableType(bean.getType())) {
            com.melbera.camera.ui.stash.container.module.AdjustableItem item = (com.melbera.camera.ui.stash.container.module.AdjustableItem) bean;
            item.undoStroke();
            requestRedraw();
        }
    }

    /**
     * The text setters act only when the selected item's type is 2, the type cast to TextItem here
     * and given no side handles in onDraw.
     */
    public void setCurrentText(String text) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == 2) {
            com.melbera.camera.ui.stash.container.module.TextItem item = (com.melbera.camera.ui.stash.container.module.TextItem) bean;
            item.setText(text);
            requestRedraw();
        }
    }

    /**
     * Applies the shadow offset, then the size, then shadowColor through setTextStyle, and redraws
     * once at the end.
     */
    public void setCurrentTextStyle(int dx, int dy, int shadowColor, int size) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == 2) {
            com.melbera.camera.ui.stash.container.module.TextItem item = (com.melbera.camera.ui.stash.container.module.TextItem) bean;
            item.setShadowOffset(dx, dy);
            item.setTextSize(size);
            item.setTextStyle(shadowColor);
            requestRedraw();
        }
    }

    public void setCurrentTypeface(Typeface typeface, String fontName) {
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = getCurrentBean();
        if (bean != null && bean.getType() == 2) {
            com.melbera.camera.ui.stash.container.module.TextItem item = (com.melbera.camera.ui.stash.container.module.TextItem) bean;
            item.setTypeface(typeface, fontName);
            requestRedraw();
        }
    }

    /**
     * Returns null when nothing is selected or when selectedIndex is past the end of the list.
     */
    @Override
    public com.melbera.camera.ui.stash.container.module.ContainerItem getCurrentBean() {
        return selectedIndex != -1 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    /**
     * Read only at an edit-mode touch-down, so a change takes effect from the next touch.
     */
    @Override
    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    /**
     * Leaves edit mode and resets every editable item in the list, not only the selected one;
     * resetEdit below does the same through the items' resetEdit.
     */
    @Override
    public void resetAll() {
        editMode = false;
        for (int i = 0; i < items.size(); i++) {
            com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
            if (isEditableType(item.getType())) {
                ((com.melbera.camera.ui.stash.container.module.AdjustableItem) item).resetAll();
            }
        }
        requestRedraw();
    }

    @Override
    public void resetEdit() {
        editMode = false;
        for (int i = 0; i < items.size(); i++) {
            com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
            if (isEditableType(item.getType())) {
                ((com.melbera.camera.ui.stash.container.module.AdjustableItem) item).resetEdit();
            }
        }
        requestRedraw();
    }

    /**
     * Its onSettingClicked runs when a release on an armed bottom-left corner puts an editable
     * item into edit mode.
     */
    private CanvasEditEmojiView.StickerEditListener stickerEditListener;

    public void setStickerEditListener(CanvasEditEmojiView.StickerEditListener stickerEditListener) {
        this.stickerEditListener = stickerEditListener;
    }

    /**
     * Notified when edit mode picks another item by touch and when an edit stroke that moved past
     * slop ends.
     */
    private CanvasEditEmojiView.StickerSettingListener stickerEditSettingListener;

    @Override
    public void setStickerEditSettingListener(CanvasEditEmojiView.StickerSettingListener listener) {
        this.stickerEditSettingListener = listener;
    }

    /**
     * Clamps selectedIndex into the list and stores the result, so this can change the selection:
     * with three items, -1 becomes 0 and 5 becomes 2.
     */
    @Override
    public void setStrokeWidth(int size) {
        selectedIndex = Math.min(items.size() - 1, Math.max(selectedIndex, 0));
        com.melbera.camera.ui.stash.container.module.ContainerItem bean = items.get(selectedIndex);
        if (bean != null && isEditableType(bean.getType())) {
            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) bean).setStrokeWidth(size);
            requestRedraw();
        }
    }

    /**
     * Read by drawCenterCircle on each draw.
     */
    @Override
    public void setDrawPaintWidthCircle(boolean drawPaintWidthCircle) {
        this.drawPaintCircle = drawPaintWidthCircle;
    }

    public void setBottomDeleteHeight(int bottomDeleteHeight) {
        this.bottomDeleteHeight = bottomDeleteHeight;
    }

    /**
     * Called on a single-finger touch-down that lands on an item's body, whether the item was
     * already selected or is newly picked.
     */
    public interface ItemSelectedListener {
        void onItemSelected();
    }

    /**
     * Colour given to placeholder text items; setDefaultTextColor switches it between black and
     * white.
     */
    private int defaultTextColor = Color.WHITE;

    /**
     * Stores flag as autoAddText. When taped and the flag are both true, adds a placeholder
     * centred horizontally in rect and 50dp above the bottom of boundRect, or of rect with no
     * bound; in every other case, including flag true with taped false, removes all placeholders.
     */
    public void refreshDefaultText(boolean flag, boolean taped) {
        this.autoAddText = flag;
        if (taped && autoAddText) {
            addTextBean(new com.melbera.camera.ui.stash.container.module.TextItem(getResources().getString(R.string.default_string), rect.centerX(),
                    boundRect == null ? rect.bottom - DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 50)
                            : boundRect.bottom - DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 50), defaultTextColor));
        } else {
            removeDefaultTextItems();
        }
    }

    /**
     * Returns the live list, so changes made through it skip selection upkeep and redraws.
     */
    public LinkedList<com.melbera.camera.ui.stash.container.module.ContainerItem> getBeans() {
        return items;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }


    /**
     * Gesture callbacks, in the order a gesture raises them: onTouchDown on every press,
     * onItemTouched when a press grabs an item, onItemChanging on each applied move or pinch step,
     * onItemReleased when a press on an item ends without moving, and onSelectionEnded after a
     * manipulating gesture or whenever fullTouchable is set.
     */
    public static interface ContainerListener {
        void onTouchDown();

        void onItemTouched(com.melbera.camera.ui.stash.container.module.ContainerItem containerItem);

        void onItemReleased(com.melbera.camera.ui.stash.container.module.ContainerItem containerItem, boolean previouslySelected);

        void onSelectionEnded();

        void onItemChanging();

        void onItemAdded(com.melbera.camera.ui.stash.container.module.ContainerItem bean);

        void onItemRemovedAt(int index, com.melbera.camera.ui.stash.container.module.ContainerItem bean);

        void onEditStart();
    }

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * StickerModel change callback; the text models added below register this view, so their
     * changes schedule a redraw.
     */
    @Override
    public void onModelChanged() {
        requestRedraw();
    }

    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Loads icons and paints and creates the empty item list with no selection; every other method
     * relies on items being non-null from here on.
     */
    private void initView() {
        // ViewGroups skip onDraw by default; clearing this flag lets the items draw.
        setWillNotDraw(false);
        if (this.isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        rotateIcon = getResources().getDrawable(R.drawable.rotate);
        if (settingEnabled) {
            settingIcon = getResources().getDrawable(R.drawable.sticker_setting);
        }
        closeIcon = getResources().getDrawable(R.drawable.close_emoji);
        leftHandle = getResources().getDrawable(R.drawable.touch_move_left);
        rightHandle = getResources().getDrawable(R.drawable.touch_move_right);
        topHandle = getResources().getDrawable(R.drawable.touch_move_top);
        bottomHandle = getResources().getDrawable(R.drawable.touch_move_bottom);
        itemRect = new RectF();
        bitmapRect = new RectF();
        selectedStartRect = new RectF();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The list and selection start empty here and are never replaced later, only cleared.
        items = new LinkedList<com.melbera.camera.ui.stash.container.module.ContainerItem>();
        selectedIndex = -1;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.spToPx(AppContextHolder.getAppContext(), 15));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 1));
        borderPaint.setStyle(Paint.Style.STROKE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#33000000"));

        // Dashes and gaps of equal length, 2dp each, for example 6px on a 3x density screen, with
        // a phase of 1 that shifts the pattern by one pixel.
        final float len = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2);
        dashEffect = new DashPathEffect(new float[]{len, len}, 1.0f);
    }

    /**
     * Captures rect on the first layout only; later moves or resizes of the view are not picked
     * up. If a bound was set before that layout, clipRect is built here, and setBoundRect builds
     * it itself after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutDone) {
            rect = ViewUtils.getViewRect(this);
            if (boundRect != null) {
                if (clipRect == null) {
                    clipRect = new RectF();
                }
                // Shifts the bound into canvas space; with a bound left of 40 and a view left of
                // 0, the clip starts at x 40.
                clipRect.set(boundRect.left - rect.left, boundRect.top - rect.top, boundRect.right - rect.left, boundRect.bottom - rect.top);
            }
            layoutDone = true;
        }
    }

    /**
     * Returns the index of the topmost item whose frame contains the raw point, or -1. The point
     * is mapped through each item's matrix before the frame test, and skipSticker limits the
     * search to types 1 and 7.
     */
    private int findItemAt(final float x, final float y, boolean skipSticker) {
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
                if (skipSticker && !isEditableType(item.getType())) {
                    continue;
                }
                float[] pts = new float[2];
                float[] dpts = new float[2];
                pts[0] = x;
                pts[1] = y;
                item.getMatrix().mapPoints(dpts, pts);
                RectF bounds = item.getFrame();
                if (bounds.contains(dpts[0], dpts[1])) {
                    // Moving the hit item to the end makes it topmost and shifts the indices of
                    // the items after it; callers set selectedIndex from the return value at once.
                    items.remove(i);
                    items.addLast(item);
                    return items.size() - 1;
                }
            }
        }
        return -1;
    }

    /**
     * Empty hook called just before the selection moves to another item or an item is removed.
     */
    public void onDeselect() {
    }

    /**
     * When false, onTouchEvent returns false at once, before onTouchDown is even reported.
     */
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Per-gesture state machine. ACTION_DOWN decides, from where the finger lands relative to the
     * selected item, which touchMode applies or which corner is armed, or picks another item;
     * ACTION_POINTER_DOWN starts a pinch on the item under the first finger; ACTION_MOVE applies
     * incremental changes with downX/downY as the previous point; release commits armed actions,
     * reports to listeners and resets the flags. Branches that take the gesture return true,
     * release returns changed, and the rest fall through to return fullTouchable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        // This fires before the layout and empty-list checks, so it runs for
        // every press.
        if (containerListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            containerListener.onTouchDown();
        }
        // The item gesture code runs only after the first layout and with at least one item;
        // otherwise only the autoAddText tap path further down may act.
        if (layoutDone && items != null && items.size() != 0) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (event.getPointerCount() == 1) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A new gesture starts here, so the flags carried over from the previous
                        // one are reset first.
                        showHandles = true;
                        dragStarted = false;
                        justSelected = false;
                        if (selectedIndex >= 0 && selectedIndex < items.size()) {
                            activeItem = items.get(selectedIndex);
                            if (activeItem instanceof BrushEditor) {
                                // Snapshot taken before anything changes, so onBrushEditorReleased
                                // later receives the state from before the gesture.
                                itemHandle = ((BrushEditor) activeItem).snapshot();
                            }
                            // The raw touch point is mapped through the selected item's matrix
                            // into the space of its frame and handle rects, so every hit test
                            // below compares points in the same space.
                            float[] pts = new float[2];
                            float[] dpts = new float[2];
                            pts[0] = downX;
                            pts[1] = downY;
                            activeItem.getMatrix().mapPoints(dpts, pts);
                            final RectF itemFrame = activeItem.getFrame();
                            RectF leftHandle = activeItem.getLeftHandle();
                            RectF rightHandle = activeItem.getRightHandle();
                            RectF topHandle = activeItem.getTopHandle();
                            RectF bottomHandle = activeItem.getBottomHandle();
                            // pdx, pdx2 and pdx3 are distances in item space from the touch to the
                            // frame's bottom-right, top-left and bottom-left corners. A distance
                            // within handleRadius + touchPadding counts as a hit on that corner. For
                            // example, a touch at (105, 98) with the corner at (100, 100) is about
                            // 5.4 away.
                            final float pdx = (float) Math.sqrt((dpts[0] - itemFrame.right) * (dpts[0] - itemFrame.right)
                                    + (dpts[1] - itemFrame.bottom) * (dpts[1] - itemFrame.bottom));
                            final float pdx2 = (float) Math.sqrt((dpts[0] - itemFrame.left) * (dpts[0] - itemFrame.left)
                                    + (dpts[1] - itemFrame.top) * (dpts[1] - itemFrame.top));
                            final float pdx3 = (float) Math.sqrt((dpts[0] - itemFrame.left) * (dpts[0] - itemFrame.left)
                                    + (dpts[1] - itemFrame.bottom) * (dpts[1] - itemFrame.bottom));
                            // In edit mode the selected item is not moved: a touch inside its
                            // frame starts a brush stroke, and a touch outside can only switch to
                            // another item.
                            if (editMode) {
                                if (itemFrame.contains(dpts[0], dpts[1])) {
                                    if (canPaint) {
                                        editDragging = true;
                                        editMoved = false;
                                        showTouchPoint = false;
                                        // moveBrush receives the raw point relative to the crop
                                        // rect's top-left for a BrushEditor, or the frame's for
                                        // others; a press at (300, 500) with that corner at (100,
                                        // 200) gives (200, 300).
                                        float dx = itemFrame.left;
                                        float dy = itemFrame.top;
                                        if (activeItem instanceof BrushEditor) {
                                            dx = ((BrushEditor) activeItem).getCropRect().left;
                                            dy = ((BrushEditor) activeItem).getCropRect().top;
                                        }
                                        ((com.melbera.camera.ui.stash.container.module.AdjustableItem) activeItem).moveBrush(downX - dx, downY - dy);
                                    }
                                    activeItem.setTouched(true);
                                    touchMode = -1;
                                    requestRedraw();
                                    return true;
                                } else {
                                    // Outside the frame, edit mode only switches to another
                                    // editable item (type 1 or 7) without putting it into any
                                    // gesture mode.
                                    final int index2 = findItemAt(downX, downY, true);
                                    if (index2 != -1) {
                                        onDeselect();
                                        selectedIndex = index2;
                                        activeItem = items.get(selectedIndex);
                                        activeItem.setTouched(true);
                                        requestRedraw();
                                        touchMode = -1;
                                        if (stickerEditSettingListener != null) {
                                            stickerEditSettingListener.onBeanSelected(activeItem);
                                        }
                                        return true;
                                    } else {
                                        // A miss in edit mode hides the handles and keeps the
                                        // current selection.
                                        touchMode = -1;
                                        showHandles = false;
                                        requestRedraw();
                                    }
                                    break;
                                }
                            }


                            // Hit priority when several regions overlap: bottom-right corner
                            // (rotate and scale), top-left (delete), bottom-left (edit), then the
                            // left, right, top and bottom handles, and only then the body.
                            if (itemFrame.contains(dpts[0], dpts[1])) {
                                if (pdx <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    touchMode = 6;
                                } else if (pdx2 <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    // Nothing is removed yet; the release does that, and a drag
                                    // past slop disarms it.
                                    deleteArmed = true;
                                } else if (settingEnabled && pdx3 <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    editArmed = true;
                                } else if (leftHandle.contains(dpts[0], dpts[1])) {
                                    touchMode = 7;
                                } else if (rightHandle.contains(dpts[0], dpts[1])) {
                                    touchMode = 8;
                                } else if (topHandle.contains(dpts[0], dpts[1])) {
                                    touchMode = 9;
                                } else if (bottomHandle.contains(dpts[0], dpts[1])) {
                                    touchMode = 10;
                                } else {
                                    // The body of an already selected item: a plain drag, and
                                    // justSelected marks that this press did not change the
                                    // selection.
                                    touchMode = 2;
                                    pendingSelect = true;
                                    justSelected = true;
                                    if (itemSelectedListener != null) {
                                        itemSelectedListener.onItemSelected();
                                    }
                                }
                                // The redraw is a queued message, so it still sees the touched
                                // flag set on the next line.
                                requestRedraw();
                                activeItem.setTouched(true);
                                // Start frame for a possible snap-back if the drag leaves the
                                // bound.
                                selectedStartRect.set(activeItem.getFrame());
                                if (containerListener != null) {
                                    containerListener.onItemTouched(activeItem);
                                }
                                return true;
                            } else {

                                // Handle icons can lie outside the frame, so the corners and side
                                // handles are tested again here; in this branch the bottom-left
                                // corner is checked before the top-left, the reverse of the branch
                                // above.
                                if (pdx <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    touchMode = 6;
                                    return true;
                                } else if (settingEnabled && pdx3 <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    editArmed = true;
                                    return true;
                                } else if (pdx2 <= EmojiModel.handleRadius + TouchConfig.touchPadding) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    deleteArmed = true;
                                    return true;
                                } else if (leftHandle.contains(dpts[0], dpts[1])) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    touchMode = 7;
                                    return true;
                                } else if (rightHandle.contains(dpts[0], dpts[1])) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    touchMode = 8;
                                    return true;
                                } else if (topHandle.contains(dpts[0], dpts[1])) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    touchMode = 9;
                                    return true;
                                } else if (bottomHandle.contains(dpts[0], dpts[1])) {
                                    activeItem.setTouched(true);
                                    requestRedraw();
                                    touchMode = 10;
                                    return true;
                                }
                                // Nothing on the selected item's handles was hit, so any item
                                // under the finger, sticker or not, becomes the new selection and
                                // starts a body drag.
                                final int index = findItemAt(downX, downY, false);
                                if (index != -1) {
                                    onDeselect();
                                    pendingSelect = true;
                                    touchMode = 2;
                                    selectedIndex = index;
                                    activeItem = items.get(selectedIndex);
                                    activeItem.setTouched(true);
                                    // A newly picked BrushEditor gets a fresh snapshot, since the
                                    // one taken above belonged to the previous selection.
                                    if (activeItem instanceof BrushEditor) {
                                        itemHandle = ((BrushEditor) activeItem).snapshot();
                                    }
                                    selectedStartRect.set(activeItem.getFrame());
                                    requestRedraw();
                                    if (itemSelectedListener != null) {
                                        itemSelectedListener.onItemSelected();
                                    }
                                    if (containerListener != null) {
                                        containerListener.onItemTouched(activeItem);
                                    }
                                    return true;
                                } else {
                                    // A miss keeps the current selection but hides its handles;
                                    // the return of fullTouchable below decides whether this view
                                    // receives the rest of the gesture.
                                    touchMode = -1;
                                    showHandles = false;
                                    tapOnEmpty = true;
                                    requestRedraw();
                                }
                                break;
                            }
                        } else { // no selected index
                            final int index = findItemAt(downX, downY, false);
                            if (index != -1) {
                                onDeselect();
                                pendingSelect = true;
                                touchMode = 2;
                                selectedIndex = index;
                                activeItem = items.get(selectedIndex);
                                activeItem.setTouched(true);
                                if (activeItem instanceof BrushEditor) {
                                    itemHandle = ((BrushEditor) activeItem).snapshot();
                                }
                                selectedStartRect.set(activeItem.getFrame());
                                requestRedraw();
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelected();
                                }
                                if (containerListener != null) {
                                    containerListener.onItemTouched(activeItem);
                                }
                                return true;
                            } else {
                                touchMode = -1;
                                showHandles = false;
                                tapOnEmpty = true;
                            }
                        }
                    }
                }
                break;


                // A second finger lifting ends the gesture the same way as the last finger lifting
                // or a cancel.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Starts as fullTouchable and becomes true when the item was being
                    // manipulated; the value is both the return and the trigger for
                    // onSelectionEnded.
                    boolean changed = fullTouchable;
                    // The modes in which the item was being moved, pinched, rotated or resized.
                    if (touchMode == 2 || touchMode == 3 || touchMode == 6 || touchMode == 7 || touchMode == 8 || touchMode == 9 || touchMode == 10) {
                        // While pendingSelect is set the item never changed, so no release is
                        // reported for the BrushEditor.
                        if (!pendingSelect && activeItem != null && activeItem instanceof BrushEditor) {
                            onBrushEditorReleased((BrushEditor) activeItem, itemHandle);
                        }
                        changed = true;
                    }

                    if (activeItem != null) //avoid Error:activeItem is null
                        activeItem.setTouched(false);
                    // Still set only if the finger never moved past TOUCH_SLOP since it pressed
                    // the top-left corner.
                    if (deleteArmed) {
                        deleteArmed = false;
                        removeItemAt(selectedIndex);
                    }
                    // Only editable items enter edit mode; the flag is cleared on the next line
                    // either way.
                    if (editArmed && isEditableType(activeItem.getType())) {
                        editArmed = false;
                        editMode = true;
                        if (stickerEditListener != null) {
                            stickerEditListener.onSettingClicked();
                        }
                    }
                    editArmed = false;

                    // A second finger lifting reports two or more pointers, so the tap report
                    // below runs only for the last finger.
                    if (event.getPointerCount() == 1) {
                        if (pendingSelect) {
                            if (autoAddText) {
                                // Drops placeholder text items unless the item just tapped is
                                // itself a TextItem still holding the default string, so tapping a
                                // placeholder keeps it.
                                if (getCurrentBean()==null || !(getCurrentBean()!=null && getCurrentBean() instanceof com.melbera.camera.ui.stash.container.module.TextItem) || !getResources().getString(R.string.default_string).equals(((com.melbera.camera.ui.stash.container.module.TextItem) activeItem).getText())) {
                                    removeDefaultTextItems();
                                }
                            }
                            if (containerListener != null) {
                                containerListener.onItemReleased(activeItem, justSelected);
                                // The release-reported mode is set only when a listener exists;
                                // outside edit mode it is reset to -1 a few lines below.
                                touchMode = 4;
                            }
                        }
                    }

                    // A tap on empty space with autoAddText on puts a placeholder text item at the
                    // raw touch-down point, after removing any other placeholder.
                    if (autoAddText && event.getPointerCount() == 1) {
                        if (tapOnEmpty) {
                            // boundRect and downX/downY are both in raw screen coordinates, so the
                            // tap is tested in one space; with no bound, any tap qualifies.
                            if (boundRect == null || (boundRect != null && boundRect.contains(downX, downY))) {
                                if ((getCurrentBean()!=null && getCurrentBean() instanceof com.melbera.camera.ui.stash.container.module.TextItem) && getResources().getString(R.string.default_string).equals(((com.melbera.camera.ui.stash.container.module.TextItem) activeItem).getText())) {
                                    // When the selected item is a placeholder, it is taken out of
                                    // the list and a new placeholder is added at the tap, which
                                    // moves it there.
                                    items.remove(selectedIndex);
                                    addTextBean(new com.melbera.camera.ui.stash.container.module.TextItem(getResources().getString(R.string.default_string), downX, downY, defaultTextColor));
                                } else {
                                    removeDefaultTextItems();
                                    addTextBean(new com.melbera.camera.ui.stash.container.module.TextItem(getResources().getString(R.string.default_string), downX, downY, defaultTextColor));
                                }

                            }
                        }
                    }

                    // Listeners hear onSelectionEnded only for gestures that manipulated an item
                    // or when fullTouchable is set.
                    if (containerListener != null && changed) {
                        containerListener.onSelectionEnded();
                    }
                    // Snap-back needs a bound, no preview, and the last body-drag move having left
                    // the frame wholly outside the bound.
                    if (boundRect != null && !showPreview && outOfBounds) {
                        animateBackTo(activeItem.getFrame());
                    }

                    outOfBounds = false;
                    dragStarted = false;
                    pendingSelect = false;
                    tapOnEmpty = false;
                    // In edit mode the mode is left as it is, and the stroke is closed only when
                    // it moved.
                    if (!editMode) {
                        touchMode = -1;
                    } else {
                        // finishStroke and onEditRequested run only if the finger moved past
                        // TOUCH_SLOP. A plain tap calls neither.
                        if (editDragging && editMoved) {
                            showTouchPoint = false;
                            ((com.melbera.camera.ui.stash.container.module.AdjustableItem) activeItem).finishStroke();
                            if (stickerEditSettingListener != null) {
                                stickerEditSettingListener.onEditRequested();
                            }
                        }
                    }
                    editDragging = false;
                    requestRedraw();
                    return changed;
                }

                // Two-finger moves are handled first; everything below them works from the raw
                // position of the first pointer.
                case MotionEvent.ACTION_MOVE: {
                    if (!editMode) {
                        if (event.getPointerCount() > 1) {
                            // Only a pinch that ACTION_POINTER_DOWN started on an item (mode 3)
                            // rotates and scales; other two-finger moves fall through to the
                            // single-finger code.
                            if (touchMode == 3) {
                                float deltaDistance = pinchDistance(event);
                                if (pendingSelect) {
                                    // Until the pinch distance has changed by more than the system
                                    // touch slop, the gesture stays a pending select and nothing
                                    // moves.
                                    if (Math.abs(deltaDistance - lastPinchDistance) <= ViewConfiguration.getTouchSlop()) {
                                        return true;
                                    }
                                }
                                if (containerListener != null) {
                                    containerListener.onItemChanging();
                                }
                                pendingSelect = false;
                                // Both changes are relative to the previous step: distance 200 to
                                // 220 scales by 1.1, and an angle of 30 to 35 degrees rotates by
                                // 5; the baselines are then updated so the next step starts from
                                // here.
                                float deltaAngle = pinchAngle(event) - lastPinchAngle;
                                float scale = deltaDistance / lastPinchDistance;
                                activeItem.rotateBy(deltaAngle);
                                activeItem.scaleFrame(scale);
                                lastPinchAngle = pinchAngle(event);
                                lastPinchDistance = deltaDistance;
                                requestRedraw();
                                return true;
                            }
                        }
                    }

                    // Raw coordinates, the same space as downX/downY and the item frames.
                    final float x = event.getRawX();
                    final float y = event.getRawY();

                    float deltaX = x - downX;
                    float deltaY = y - downY;

                    // Nothing changes until the finger has moved TOUCH_SLOP on either axis
                    // from the down point. This keeps taps recognisable and leaves an armed delete
                    // or edit intact.
                    if (!dragStarted) {
                        if (Math.abs(deltaX) >= TouchConfig.TOUCH_SLOP || Math.abs(deltaY) >= TouchConfig.TOUCH_SLOP) {
                            dragStarted = true;
                        } else {
                            break;
                        }
                    }
                    // Each move draws one segment from the previous point to the current one, both
                    // relative to the crop rect's or frame's top-left, then makes the current
                    // point the previous one; the first segment starts at the touch-down point.
                    if (editMode && editDragging) {
                        editMoved = true;

                        showTouchPoint = true;

                        float dx = activeItem.getFrame().left;
                        float dy = activeItem.getFrame().top;
                        if (activeItem instanceof BrushEditor) {
                            dx = ((BrushEditor) activeItem).getCropRect().left;
                            dy = ((BrushEditor) activeItem).getCropRect().top;
                        }
                        ((com.melbera.camera.ui.stash.container.module.AdjustableItem) activeItem).quadBrush(downX - dx, downY - dy, x - dx, y - dy);
                        downX = x;
                        downY = y;
                        requestRedraw();
                        break;
                    }
                    // Any applied move disarms both corners, so a drag that started on a corner
                    // neither deletes nor edits.
                    deleteArmed = false;
                    editArmed = false;
                    // Body drag moves the frame by the change since the last move; downX 100 to x
                    // 112 moves it 12 to the right.
                    if (touchMode == 2) {
                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        activeItem.moveFrame(deltaX, deltaY);
                        // Recomputed on each move, so only the final position decides whether
                        // release snaps back.
                        outOfBounds = isOutsideBounds(activeItem.getFrame());
                        downX = x;
                        downY = y;
                        requestRedraw();
                    } else if (touchMode == 6) {
                        // touched rotate button
                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        // rotateAndScale receives the previous and current raw points and works
                        // out the change from them.
                        activeItem.rotateAndScale(downX, downY, x, y);

                        downX = x;
                        downY = y;
                        requestRedraw();
                    } else if (touchMode == 7) {

                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        float[] pts = new float[2];
                        float[] dpts = new float[2];
                        pts[0] = downX;
                        pts[1] = downY;
                        activeItem.getMatrix().mapPoints(dpts, pts);

                        float[] pts2 = new float[2];
                        float[] dpts2 = new float[2];
                        pts2[0] = x;
                        pts2[1] = y;
                        activeItem.getMatrix().mapPoints(dpts2, pts2);
                        float vectorDeltaX = dpts2[0] - dpts[0];
                        activeItem.resizeLeft(vectorDeltaX);
                        downX = x;
                        downY = y;
                        requestRedraw();
                    } else if (touchMode == 8) {
                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        float[] pts = new float[2];
                        float[] dpts = new float[2];
                        pts[0] = downX;
                        pts[1] = downY;
                        activeItem.getMatrix().mapPoints(dpts, pts);

                        float[] pts2 = new float[2];
                        float[] dpts2 = new float[2];
                        pts2[0] = x;
                        pts2[1] = y;
                        activeItem.getMatrix().mapPoints(dpts2, pts2);
                        float vectorDeltaX = dpts2[0] - dpts[0];
                        // The x component of the item-space delta goes to resizeRight.
                        activeItem.resizeRight(vectorDeltaX);
                        downX = x;
                        downY = y;
                        requestRedraw();
                    } else if (touchMode == 9) {
                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        float[] pts = new float[2];
                        float[] dpts = new float[2];
                        pts[0] = downX;
                        pts[1] = downY;
                        activeItem.getMatrix().mapPoints(dpts, pts);

                        float[] pts2 = new float[2];
                        float[] dpts2 = new float[2];
                        pts2[0] = x;
                        pts2[1] = y;
                        activeItem.getMatrix().mapPoints(dpts2, pts2);
                        float vectorDeltaY = dpts2[1] - dpts[1];
                        activeItem.resizeTop(vectorDeltaY);
                        downX = x;
                        downY = y;
                        requestRedraw();
                    } else if (touchMode == 10) {
                        if (containerListener != null) {
                            containerListener.onItemChanging();
                        }
                        pendingSelect = false;
                        tapOnEmpty = false;
                        float[] pts = new float[2];
                        float[] dpts = new float[2];
                        pts[0] = downX;
                        pts[1] = downY;
                        activeItem.getMatrix().mapPoints(dpts, pts);

                        float[] pts2 = new float[2];
                        float[] dpts2 = new float[2];
                        pts2[0] = x;
                        pts2[1] = y;
                        activeItem.getMatrix().mapPoints(dpts2, pts2);
                        float vectorDeltaY = dpts2[1] - dpts[1];
                        activeItem.resizeBottom(vectorDeltaY);
                        downX = x;
                        downY = y;
                        requestRedraw();
                    }
                }
                break;

                // The pinch baselines are taken before the hit test, so the first pinch move
                // compares against the positions at the moment the second finger landed.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    lastPinchDistance = pinchDistance(event);
                    lastPinchAngle = pinchAngle(event);
                    // getX and getY are view-relative, so rect's origin is added to match the raw
                    // coordinates the item frames use; x 50 in a view whose left is 20 becomes 70.
                    final int index = findItemAt(event.getX(0) + rect.left, event.getY(0) + rect.top, false);
                    if (index != -1) {
                        onDeselect();
                        touchMode = 3;
                        pendingSelect = true;
                        selectedIndex = index;
                        activeItem = items.get(selectedIndex);
                        if (activeItem instanceof BrushEditor) {
                            itemHandle = ((BrushEditor) activeItem).snapshot();
                        }
                        activeItem.setTouched(true);
                        selectedStartRect.set(activeItem.getFrame());
                        requestRedraw();
                        return true;
                    } else {
                        touchMode = -1;
                        showHandles = false;
                        requestRedraw();
                    }
                }
                break;

            }
        } else if (autoAddText) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    tapOnEmpty = true;
                }
                break;
                case MotionEvent.ACTION_MOVE: {

                    final float x = event.getRawX();
                    final float y = event.getRawY();

                    float deltaX = x - downX;
                    float deltaY = y - downY;

                    if ((Math.abs(deltaX) >= TouchConfig.TOUCH_SLOP || Math.abs(deltaY) >= TouchConfig.TOUCH_SLOP)) {
                        tapOnEmpty = false;
                    }
                }
                break;
                // Any action other than down or move, such as up or cancel, ends the tap test
                // here.
                default: {
                    if (tapOnEmpty) {
                        addTextBean(new com.melbera.camera.ui.stash.container.module.TextItem(getResources().getString(R.string.default_string), downX, downY, defaultTextColor));
                    }
                }
                break;
            }
        }
        // Returning false from ACTION_DOWN makes Android send the rest of that gesture elsewhere,
        // so with fullTouchable false a press on empty space passes through this view.
        return fullTouchable;
    }

    /**
     * When true, onTouchEvent keeps touches that hit nothing, and releases report onSelectionEnded
     * even when no item was manipulated.
     */
    private boolean fullTouchable = false;

    public void setFullTouchable(boolean fullTouchable) {
        this.fullTouchable = fullTouchable;
    }

    /**
     * False until the current gesture moves TOUCH_SLOP from its down point; reset at every
     * touch-down and release.
     */
    private boolean dragStarted = false;


    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Set while an edit stroke moves and cleared at its start and end; drawTouchCircle shows the
     * brush at the last touch point only while it holds.
     */
    private boolean showTouchPoint = false;

    /**
     * True only when the frame lies wholly outside the container, and touching an edge counts as
     * outside: a container top of 100 and a frame bottom of 100 give true. An empty or null
     * boundRect falls back to rect.
     */
    private boolean isOutsideBounds(RectF frame) {
        RectF container = boundRect != null && !boundRect.isEmpty() ? boundRect : rect;
        return container.top >= frame.bottom || container.bottom <= frame.top
                || container.left >= frame.right || container.right <= frame.left;
    }

    /**
     * Drops and releases every item wholly outside the current bounds, then clears the selection
     * even when nothing was removed.
     */
    private void removeItemsOutsideBounds() {
        if (items == null || items.isEmpty()) {
            return;
        }
        Iterator<com.melbera.camera.ui.stash.container.module.ContainerItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            com.melbera.camera.ui.stash.container.module.ContainerItem item = iterator.next();
            if (isOutsideBounds(item.getFrame())) {
                iterator.remove();
                item.release();
            }
        }
        selectedIndex = -1;
    }

    /**
     * Returns the active item from where the drag ended toward its start position. The offset is
     * the difference of the centres: a start centre x of 200 and a current one of 280 give dx -80.
     */
    private void animateBackTo(RectF displayRect) {
        final float dx = selectedStartRect.centerX() - displayRect.centerX();
        final float dy = selectedStartRect.centerY() - displayRect.centerY();
        // getBounds is offset by the whole dx, dy at once, while the frame is handed to
        // translateFrame with a share of the same offset that falls from all of it to none over
        // 100 ms.
        activeItem.getBounds().offset(dx, dy);
        snapBackAnimator = ValueAnimator.ofFloat(1f, 0f);
        snapBackAnimator.setDuration(100);
        snapBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mode 5 keeps onDraw from clipping to clipRect while the item travels back from
                // outside the bound.
                touchMode = 5;
                float val = (Float) animation.getAnimatedValue();
                activeItem.translateFrame(selectedStartRect, dx * val, dy * val);
                requestRedraw();
            }
        });

        snapBackAnimator.addListener(new AnimatorListenerAdapter() {

            // A cancel ends the mode and hands translateFrame the full offset in one step.
            @Override
            public void onAnimationCancel(Animator animation) {
                touchMode = -1;
                activeItem.translateFrame(selectedStartRect, dx, dy);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                touchMode = -1;
            }
        });
        snapBackAnimator.start();
    }

    /**
     * Draws in two passes: every item except the selected one in list order, then the selected one
     * on top with its border, icons and brush circles. Each item's frame is shifted into canvas
     * space by rect, clipped to clipRect only while touchMode is -1, rotated about its centre and
     * drawn with the colour filter its type calls for.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = items.size();
        if (size != 0) {
            for (int i = 0; i < size; ++i) {
                if (i == selectedIndex) {
                    continue;
                }
                final com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
                final RectF bounds = item.getFrame();
                itemRect.left = bounds.left - rect.left;
                itemRect.top = bounds.top - rect.top;
                itemRect.right = bounds.right - rect.left;
                itemRect.bottom = bounds.bottom - rect.top;

                final int count = canvas.save();
                // Clipping is skipped during any gesture or snap-back, so an item being dragged
                // past the bound stays visible.
                if (clipRect != null && touchMode == -1) {
                    canvas.clipRect(clipRect);
                }
                canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                // Editable items get a filter built from their adjustments; others clear it,
                // because bitmapPaint is shared by every item.
                if (isEditableType(item.getType())) {
                    bitmapPaint.setColorFilter(buildColorFilter((com.melbera.camera.ui.stash.container.module.AdjustableItem) item));
                } else {
                    bitmapPaint.setColorFilter(null);
                }
                final Bitmap bitmap = item.getDisplayBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // A BrushEditor's bitmap is drawn into its crop rect rather than its frame.
                    if (item instanceof BrushEditor) {
                        RectF cropRect = ((BrushEditor) item).getCropRect();
                        bitmapRect.left = cropRect.left - rect.left;
                        bitmapRect.top = cropRect.top - rect.top;
                        bitmapRect.right = cropRect.right - rect.left;
                        bitmapRect.bottom = cropRect.bottom - rect.top;
                        canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(bitmap, null, itemRect, bitmapPaint);
                    }
                }
                canvas.restoreToCount(count);
            }
            // Drawn last so the selected item and its handles sit above every other item.
            if (selectedIndex < size && selectedIndex >= 0) {
                // Draw the currently selected element on top of everything
                final com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(selectedIndex);
                final RectF bounds = item.getFrame();
                final RectF rotateRect = item.getRotateHandle();
                final RectF settingRect = item.getSettingHandle();
                final RectF closeRect = item.getCloseHandle();
                final RectF leftRect = item.getLeftHandle();
                final RectF rightRect = item.getRightHandle();
                final RectF topRect = item.getTopHandle();
                final RectF bottomRect = item.getBottomHandle();

                itemRect.left = bounds.left - rect.left;
                itemRect.top = bounds.top - rect.top;
                itemRect.right = bounds.right - rect.left;
                itemRect.bottom = bounds.bottom - rect.top;

                final int count = canvas.save();
                if (clipRect != null && touchMode == -1) {
                    canvas.clipRect(clipRect);
                }

                // The preview draws the bitmap unrotated into previewRect.
                if (showPreview) {
                    final Bitmap bitmap = item.getDisplayBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, previewRect, bitmapPaint);
                    }
                } else {
                    canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());

                    if (isEditableType(item.getType())) {
                        bitmapPaint.setColorFilter(buildColorFilter((com.melbera.camera.ui.stash.container.module.AdjustableItem) item));
                    } else {
                        bitmapPaint.setColorFilter(null);
                    }

                    final Bitmap bitmap = item.getDisplayBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        if (item instanceof BrushEditor) {
                            RectF cropRect = ((BrushEditor) item).getCropRect();
                            bitmapRect.left = cropRect.left - rect.left;
                            bitmapRect.top = cropRect.top - rect.top;
                            bitmapRect.right = cropRect.right - rect.left;
                            bitmapRect.bottom = cropRect.bottom - rect.top;
                            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
                        } else {
                            canvas.drawBitmap(bitmap, null, itemRect, bitmapPaint);
                        }
                    }
                }
                canvas.restoreToCount(count);
                // Edit mode replaces the handles with a dashed frame border, drawn only for type 1
                // items.
                if (editMode) {
                    if (item.getType() == 1) {
                        int layerId = canvas.save();
                        canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                        borderPaint.setPathEffect(dashEffect);
                        canvas.drawRect(itemRect, borderPaint);
                        borderPaint.setPathEffect(null);
                        canvas.restoreToCount(layerId);
                    }
                } else {

                    // Handles are hidden during a pinch. A corner rotate shows only the rotate
                    // icon, a horizontal resize only the left and right handles, a vertical resize
                    // only the top and bottom handles, and any other mode shows the full set.
                    if (showHandles && touchMode != 3) {
                        int layerId = canvas.save();
                        canvas.rotate(item.getRotation(), itemRect.centerX(), itemRect.centerY());
                        canvas.drawRect(itemRect, borderPaint);

                        if (touchMode == 6) {
                            // Adding 0.5 before the int cast rounds to the nearest pixel: 12.6
                            // becomes 13.1 and then 13.
                            rotateIcon.setBounds((int) (rotateRect.left - rect.left + 0.5f),
                                    (int) (rotateRect.top - rect.top + 0.5f), (int) (rotateRect.right - rect.left + 0.5f),
                                    (int) (rotateRect.bottom - rect.top + 0.5f));

                            rotateIcon.draw(canvas);
                        } else if (touchMode == 7 || touchMode == 8) {
                            leftHandle.setBounds((int) (leftRect.left - rect.left + 0.5f),
                                    (int) (leftRect.top - rect.top + 0.5f), (int) (leftRect.right - rect.left + 0.5f),
                                    (int) (leftRect.bottom - rect.top + 0.5f));
                            leftHandle.draw(canvas);

                            rightHandle.setBounds((int) (rightRect.left - rect.left + 0.5f),
                                    (int) (rightRect.top - rect.top + 0.5f), (int) (rightRect.right - rect.left + 0.5f),
                                    (int) (rightRect.bottom - rect.top + 0.5f));
                            rightHandle.draw(canvas);
                        } else if (touchMode == 9 || touchMode == 10) {
                            topHandle.setBounds((int) (topRect.left - rect.left + 0.5f),
                                    (int) (topRect.top - rect.top + 0.5f), (int) (topRect.right - rect.left + 0.5f),
                                    (int) (topRect.bottom - rect.top + 0.5f));
                            topHandle.draw(canvas);

                            bottomHandle.setBounds((int) (bottomRect.left - rect.left + 0.5f),
                                    (int) (bottomRect.top - rect.top + 0.5f), (int) (bottomRect.right - rect.left + 0.5f),
                                    (int) (bottomRect.bottom - rect.top + 0.5f));
                            bottomHandle.draw(canvas);
                        } else {
                            rotateIcon.setBounds((int) (rotateRect.left - rect.left + 0.5f),
                                    (int) (rotateRect.top - rect.top + 0.5f), (int) (rotateRect.right - rect.left + 0.5f),
                                    (int) (rotateRect.bottom - rect.top + 0.5f));
                            rotateIcon.draw(canvas);

                            // The setting icon appears only for editable items and only while the
                            // bottom-left corner is enabled.
                            if (settingEnabled && isEditableType(item.getType())) {
                                settingIcon.setBounds((int) (settingRect.left - rect.left + 0.5f),
                                        (int) (settingRect.top - rect.top + 0.5f), (int) (settingRect.right - rect.left + 0.5f),
                                        (int) (settingRect.bottom - rect.top + 0.5f));
                                settingIcon.draw(canvas);
                            }
                            closeIcon.setBounds((int) (closeRect.left - rect.left + 0.5f),
                                    (int) (closeRect.top - rect.top + 0.5f), (int) (closeRect.right - rect.left + 0.5f),
                                    (int) (closeRect.bottom - rect.top + 0.5f));
                            closeIcon.draw(canvas);

                            // Text items (type 2) get no side handles.
                            if (item.getType() != 2) {
                                leftHandle.setBounds((int) (leftRect.left - rect.left + 0.5f),
                                        (int) (leftRect.top - rect.top + 0.5f), (int) (leftRect.right - rect.left + 0.5f),
                                        (int) (leftRect.bottom - rect.top + 0.5f));
                                leftHandle.draw(canvas);

                                rightHandle.setBounds((int) (rightRect.left - rect.left + 0.5f),
                                        (int) (rightRect.top - rect.top + 0.5f), (int) (rightRect.right - rect.left + 0.5f),
                                        (int) (rightRect.bottom - rect.top + 0.5f));
                                rightHandle.draw(canvas);

                                topHandle.setBounds((int) (topRect.left - rect.left + 0.5f),
                                        (int) (topRect.top - rect.top + 0.5f), (int) (topRect.right - rect.left + 0.5f),
                                        (int) (topRect.bottom - rect.top + 0.5f));
                                topHandle.draw(canvas);

                                bottomHandle.setBounds((int) (bottomRect.left - rect.left + 0.5f),
                                        (int) (bottomRect.top - rect.top + 0.5f), (int) (bottomRect.right - rect.left + 0.5f),
                                        (int) (bottomRect.bottom - rect.top + 0.5f));
                                bottomHandle.draw(canvas);
                            }
                        }
                        canvas.restoreToCount(layerId);
                    }
                }

                // Both brush circles use the item's stroke radius and draw only when their own
                // flags are set.
                if (isEditableType(item.getType())) {
                    drawCenterCircle(canvas, ((com.melbera.camera.ui.stash.container.module.AdjustableItem) item).getStrokeRadius());
                    drawTouchCircle(canvas, ((com.melbera.camera.ui.stash.container.module.AdjustableItem) item).getStrokeRadius());
                }
            }
        }
    }

    /**
     * Composes three colour matrices and applies them in order: a rotation whose angle comes from
     * the adjustments, saturation, then an RGB scale with an alpha scale.
     */
    public ColorMatrixColorFilter buildColorFilter(com.melbera.camera.ui.stash.container.module.AdjustableItem item) {
        ColorMatrixColorFilter scaleFilter;
        // Showing the original uses neutral values, so the combined matrix leaves colours
        // unchanged.
        if (item.isShowOriginal()) {
            ColorMatrix scaleMatrix = new ColorMatrix();
            float saturation = 1.0f;
            float rotation = 0.0f;
            float brightness = 1.0f;

            scaleMatrix.setRotate(0, rotation);
            scaleMatrix.setRotate(1, rotation);
            scaleMatrix.setRotate(2, rotation);

            ColorMatrix cm = new ColorMatrix(); //饱和度
            cm.setSaturation(saturation);

            ColorMatrix scaleMatrix2 = new ColorMatrix(); //色彩平衡
            scaleMatrix2.setScale(brightness, brightness, brightness, 1);

            ColorMatrix totalMatrix = new ColorMatrix();
            totalMatrix.postConcat(scaleMatrix);
            totalMatrix.postConcat(cm);
            totalMatrix.postConcat(scaleMatrix2);
            scaleFilter = new ColorMatrixColorFilter(totalMatrix);
        } else {
            EmojiModel.ColorAdjustment adjust = item.getAdjustParams();
            ColorMatrix scaleMatrix = new ColorMatrix();
            float saturation = adjust.saturation;
            // The adjustment fields are used crosswise: brightness becomes the rotation angle in
            // degrees and contrast becomes the RGB scale.
            float rotation = adjust.brightness;
            float brightness = adjust.contrast;
            float alpha = adjust.alpha;

            scaleMatrix.setRotate(0, rotation);
            scaleMatrix.setRotate(1, rotation);
            scaleMatrix.setRotate(2, rotation);

            ColorMatrix cm = new ColorMatrix(); //饱和度
            cm.setSaturation(saturation);

            ColorMatrix scaleMatrix2 = new ColorMatrix(); //亮度
            // Alpha is scaled by 1 - alpha, so an alpha adjustment of 0.25 leaves 75% opacity and
            // 1 makes the item fully transparent.
            scaleMatrix2.setScale(brightness, brightness, brightness, 1.0f - alpha);

            // postConcat applies each matrix after the ones already in the total, which fixes the
            // order rotation, saturation, scale.
            ColorMatrix totalMatrix = new ColorMatrix();
            totalMatrix.postConcat(scaleMatrix);
            totalMatrix.postConcat(cm);
            totalMatrix.postConcat(scaleMatrix2);
            scaleFilter = new ColorMatrixColorFilter(totalMatrix);
        }
        return scaleFilter;
    }

    /**
     * Draws the brush size as a translucent disc with a white outline at the centre of boundRect,
     * or of rect with no bound.
     */
    private void drawCenterCircle(Canvas canvas, float radius) {
        if (drawPaintCircle) {
            RectF region = boundRect == null ? rect : boundRect;
            canvas.drawCircle(region.centerX(), region.centerY(), radius, maskPaint);
            canvas.drawCircle(region.centerX(), region.centerY(), radius, strokePaint);
        }
    }

    /**
     * Circles the last touch point, shifted into canvas space, with the brush radius.
     */
    private void drawTouchCircle(final Canvas canvas, float radius) {
        if (showTouchPoint) {
            canvas.drawCircle(downX - rect.left, downY - rect.top, radius, strokePaint);
        }
    }


    /**
     * Merges requests: while a redraw message is queued, further calls add nothing, so many
     * changes in one pass cause one postInvalidate.
     */
    public void requestRedraw() {
        if (!redrawHandler.hasMessages(MSG_REDRAW))
            redrawHandler.sendEmptyMessage(MSG_REDRAW);
    }

    /**
     * @param bool emoji表情是否需要编辑按钮
     */
    public void setHaveSetting(boolean bool) {
        settingEnabled = bool;
    }

    /**
     * The new emoji is laid out in boundRect, or rect with no bound, appended on top and selected.
     */
    public void addEmojiItem(EmojiBean bean) {
        final EmojiModel model = new EmojiModel(boundRect == null ? rect : boundRect, bean);
        items.addLast(model);
        showHandles = true;
        selectedIndex = items.size() - 1;
        requestRedraw();
        if (containerListener != null) {
            containerListener.onItemAdded(model);
        }
    }

    /**
     * Skipped without notice when the frame lies wholly outside the bounds; unlike addEmojiItem it
     * neither redraws nor changes showHandles.
     */
    public void addEmojiItemAt(EmojiBean bean, RectF frame, float rotation) {
        if (!isOutsideBounds(frame)) {
            final EmojiModel model = new EmojiModel(frame, bean, rotation);
            items.addLast(model);
            selectedIndex = items.size() - 1;
            if (containerListener != null) {
                containerListener.onItemAdded(model);
            }
        }
    }

    /**
     * Removes, calls onDeselect, calls the onItemRemoved hook, releases the item and clears the
     * selection, in that order. With autoAddText on and no type 2 item left, a new placeholder is
     * added, which selects and redraws. onItemRemovedAt is called even for an out-of-range index,
     * with a null item.
     */
    public void removeItemAt(int index) {
        com.melbera.camera.ui.stash.container.module.ContainerItem item = null;
        if (index < items.size() && index >= 0) {
            item = items.remove(index);
            onDeselect();
            onItemRemoved(item);
            item.release();

            selectedIndex = -1;
            if (autoAddText) {
                boolean isAutoAdd = false;
                // isAutoAdd ends up true when any remaining item is text.
                for (com.melbera.camera.ui.stash.container.module.ContainerItem bean : items) { //判断有没有自动生成文字的item了，如果没有，自动生成一个
                    if (bean.getType() == 2) {
                        isAutoAdd = true;
                        continue;
                    }
                }
                if (!isAutoAdd) {
                    addTextBean(new com.melbera.camera.ui.stash.container.module.TextItem(getResources().getString(R.string.default_string), rect.centerX(),
                            boundRect == null ? rect.bottom - DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 50)
                                    : boundRect.bottom - DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 50), defaultTextColor));
                }
            } else {
                requestRedraw();
            }
        }
        if (containerListener != null) {
            containerListener.onItemRemovedAt(index, item);
        }
    }

    /**
     * Hook called after an item leaves the list and before it is released.
     */
    protected void onItemRemoved(com.melbera.camera.ui.stash.container.module.ContainerItem bean) {
        // default implementation does nothing.
    }

    /**
     * Removes and releases every TextItem whose text equals the default string, clearing the
     * selection when any goes, and redraws whenever the list was non-empty.
     */
    private void removeDefaultTextItems() {
        if (items != null && items.size() > 0) {
            Iterator<com.melbera.camera.ui.stash.container.module.ContainerItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                com.melbera.camera.ui.stash.container.module.ContainerItem bean = iterator.next();
                if (bean instanceof com.melbera.camera.ui.stash.container.module.TextItem && getResources().getString(R.string.default_string).equals(((com.melbera.camera.ui.stash.container.module.TextItem) bean).getText())) {
                    iterator.remove();
                    bean.release();
                    selectedIndex = -1;
                }
            }
            requestRedraw();
        }
    }

    /**
     * Releases every item before clearing the list and the selection.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
                item.release();
            }
            items.clear();
            selectedIndex = -1;
            requestRedraw();
        }
    }

    /**
     * Redraws only when a selection actually existed.
     */
    public void clearSelection() {
        if (selectedIndex != -1) {
            selectedIndex = -1;
            requestRedraw();
        }
    }

    /**
     * Removes each EmojiModel whose bean name equals name, then selects the last remaining item,
     * or -1 when the list is empty.
     */
    public void removeEmojiItemsByName(final String name) {
        if (items != null) {
            for (int i = 0, n = items.size(); i < n; ++i) {
                com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
                if (item == null)
                    continue;
                if (item instanceof EmojiModel) {
                    if (((EmojiModel) item).getBean() == null)
                        continue;
                    final String itemName = ((EmojiModel) item).getBean().getName();
                    if (itemName != null) {
                        if (itemName.equals(name)) {
                            items.remove(i);
                            // After a removal the next item shifts into slot i, so stepping i and
                            // n back makes the loop check it: with [A, B, C] and A and B matching,
                            // removing A at 0 puts B at 0, which is checked next.
                            i -= 1;
                            n -= 1;
                            continue;
                        }
                    }
                }
            }
            onDeselect();
            selectedIndex = items.size() - 1;
            requestRedraw();
        }
    }

    /**
     * The model gets this view as its listener, so its changes reach onModelChanged and schedule a
     * redraw.
     */
    public void addTextItem(String text) {
        final StickerModel model = new StickerModel(boundRect == null ? rect : boundRect, text);
        model.setListener(this);
        items.addLast(model);
        showHandles = true;
        selectedIndex = items.size() - 1;
        requestRedraw();
        if (containerListener != null) {
            containerListener.onItemAdded(model);
        }
    }

    public void addTextItemAt(final String text, RectF frame, float rotation) {
        if (!isOutsideBounds(frame)) {
            final StickerModel model = new StickerModel(text, frame, rotation);
            model.setListener(this);
            items.addLast(model);
            selectedIndex = items.size() - 1;
            if (containerListener != null) {
                containerListener.onItemAdded(model);
            }
        }
    }

    /**
     * Unlike the other add methods, this leaves the selection and handles unchanged and does not
     * redraw.
     */
    public void addStyledTextItem(FontType fontType, RectF frame, float rotation, String text) {
        if (!isOutsideBounds(frame)) {
            final StickerModel model = new StickerModel(fontType, frame, rotation, text);
            model.setListener(this);
            items.addLast(model);
            if (containerListener != null) {
                containerListener.onItemAdded(model);
            }
        }
    }

    /**
     * Placeholder and user text items both enter through here, so they are selected, redrawn and
     * reported like any other item.
     */
    public void addTextBean(final com.melbera.camera.ui.stash.container.module.TextItem bean) {
        addItem(bean);
    }

    /**
     * The new item goes on top, becomes the selection and has its handles shown before listeners
     * hear of it.
     */
    public void addItem(final com.melbera.camera.ui.stash.container.module.ContainerItem item) {
        items.addLast(item);
        selectedIndex = items.size() - 1;
        showHandles = true;
        requestRedraw();
        if (containerListener != null) {
            containerListener.onItemAdded(item);
        }
    }

    /**
     * Distance in pixels between the first two pointers, in view coordinates.
     */
    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pinch baselines, set at ACTION_POINTER_DOWN and moved after each applied pinch step.
     */
    float lastPinchDistance = 1.0f;

    float lastPinchAngle = 0.0f;

    /**
     * Angle in degrees of the line from the second pointer to the first, from atan2.
     */
    private float pinchAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Stores the bound, rebuilds clipRect once layout has run (before that, onLayout builds it),
     * then drops items wholly outside the new bound and clears the selection.
     */
    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
        if (layoutDone) {
            if (clipRect == null) {
                clipRect = new RectF();
            }
            clipRect.set(boundRect.left - rect.left, boundRect.top - rect.top, boundRect.right - rect.left, boundRect.bottom - rect.top);
        }
        removeItemsOutsideBounds();
        requestRedraw();
    }

    public RectF getBoundRect() {
        return boundRect;
    }

    /**
     * Cancels running animators, drops any queued redraw message, detaches the listener and active
     * item, then releases and clears all items.
     */
    public void releaseResources() {

        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        scaleAnimator = null;
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        moveAnimator = null;
        if (snapBackAnimator != null && snapBackAnimator.isRunning()) {
            snapBackAnimator.cancel();
        }
        snapBackAnimator = null;
        if (redrawHandler != null) {
            redrawHandler.removeCallbacksAndMessages(null);
        }
        activeItem = null;
        containerListener = null;
        clearItems();
    }

    /**
     * Type 5 items are the animated StickerModel ones; startAnimations and stopAnimations play or
     * pause each of them.
     */
    public void startAnimations() {
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 5) {
                ((StickerModel) item).play();
            }
        }
    }

    public void stopAnimations() {
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 5) {
                ((StickerModel) item).pause();
            }
        }
    }

    public boolean hasAnimatedItem() {
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Longest duration among animated items, doubled until it is at least 1000: 300 becomes 600
     * and then 1200. Zero when there are none, which also stops the loop from running forever.
     */
    public int getDuration() {
        int duration = 0;
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 5) {
                int d = ((StickerModel) item).getDuration();
                if (d > duration) {
                    duration = d;
                }
            }
        }

        if (duration != 0) {
            while (duration < 1000) {
                duration *= 2;
            }
        }
        return duration;
    }

    /**
     * Largest frame time among animated items, or 0 when there are none.
     */
    public float getFrame() {
        float frame = 0;
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 5) {
                float f = ((StickerModel) item).getFrameTime();
                if (f > frame) {
                    frame = f;
                }
            }
        }
        return frame;
    }

    /**
     * Returns a new ARGB_8888 bitmap holding the input with every item drawn over it, leaving the
     * input unchanged; with nothing to draw, the input itself is returned.
     */
    public Bitmap compositeOnBitmap(Bitmap bitmap, float scale, int frame) {
        if (bitmap != null && !bitmap.isRecycled() && items != null && items.size() > 0) {
            // Same size as the input, so scale must map the items' coordinates into the input's
            // pixels.
            Bitmap backup = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backup);
            Paint bmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bmPaint.setAntiAlias(true);
            bmPaint.setFilterBitmap(true);

            canvas.drawBitmap(bitmap, 0, 0, bmPaint);
            RectF iRect = new RectF();
            for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
                // 放大缩小是基于rect中心点缩放，所以计算item坐标需要在原居中坐标的基础上，根据缩放比例，移动坐标
                final RectF frameRect = item.getFrame();
                iRect.left = frameRect.left;
                iRect.top = frameRect.top;
                iRect.right = frameRect.right;
                iRect.bottom = frameRect.bottom;

                canvas.save();
                // Order matters: scale, then shift the raw frames to the bound rect's or view's
                // origin, then rotate about the frame centre, as onDraw does.
                canvas.scale(scale, scale);
                if (boundRect != null) {
                    // Frames are raw screen positions. With the bound left at 40, the shift is
                    // -40.
                    canvas.translate(-boundRect.left, -boundRect.top);
                } else {
                    canvas.translate(-rect.left, -rect.top); // 减去rect偏移量
                }
                canvas.rotate(item.getRotation(), iRect.centerX(), iRect.centerY());
                if (item.getType() == 5) { //只处理动画帧
                    // The frame number wraps around each sticker's own duration: frame 2500 with a
                    // duration of 1000 draws the bitmap for 500.
                    Bitmap b = ((StickerModel) item).getFrameBitmap(frame % ((StickerModel) item).getDuration());
                    canvas.drawBitmap(b, null, iRect, bmPaint);
                } else {
                    Bitmap b = item.getDisplayBitmap();
                    canvas.drawBitmap(b, null, iRect, bmPaint);
                }
                // The restore undoes this item's scale, shift and rotation, so they do not pile up
                // on the next item.
                canvas.restore();
            }
            return backup;
        }
        return bitmap;
    }

    /**
     * Same drawing as compositeOnBitmap, but onto the caller's canvas.
     */
    public void drawItemsOnCanvas(Canvas canvas, float scale, int frame) {
        if (items != null && items.size() > 0) {
            Paint bmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bmPaint.setAntiAlias(true);
            bmPaint.setFilterBitmap(true);
            RectF iRect = new RectF();
            for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
                // 放大缩小是基于rect中心点缩放，所以计算item坐标需要在原居中坐标的基础上，根据缩放比例，移动坐标
                final RectF frameRect = item.getFrame();
                iRect.left = frameRect.left;
                iRect.top = frameRect.top;
                iRect.right = frameRect.right;
                iRect.bottom = frameRect.bottom;

                // Each item starts from the caller's canvas state again, because the restore at
                // the end of the loop body undoes this item's transforms.
                canvas.save();
                canvas.scale(scale, scale);
                if (boundRect != null) {
                    canvas.translate(-boundRect.left, -boundRect.top);
                } else {
                    canvas.translate(-rect.left, -rect.top); // 减去rect偏移量
                }
                canvas.rotate(item.getRotation(), iRect.centerX(), iRect.centerY());
                if (item.getType() == 5) { //只处理动画帧
                    // As in compositeOnBitmap, the frame wraps per sticker: frame 700 with a
                    // duration of 300 draws the bitmap for 100.
                    Bitmap b = ((StickerModel) item).getFrameBitmap(frame % ((StickerModel) item).getDuration());

                    canvas.drawBitmap(b, null, iRect, bmPaint);
                } else {
                    Bitmap b = item.getDisplayBitmap();
                    canvas.drawBitmap(b, null, iRect, bmPaint);
                }
                canvas.restore();
            }
        }
    }

    private float bottomDeleteHeight = 0;

    /**
     * Sends one tracking event per TextItem, carrying its font name.
     */
    public void reportFontUsage() {
        for (int i = 0; i < items.size(); i++) {
            com.melbera.camera.ui.stash.container.module.ContainerItem item = items.get(i);
            if (item instanceof com.melbera.camera.ui.stash.container.module.TextItem) {
                EventTracker.trackEvent("edit_font_apply", "click", ((com.melbera.camera.ui.stash.container.module.TextItem) item).getFontName());
            }
        }
    }

    public void setDefaultTextColor(boolean black) {
        defaultTextColor = black ? Color.BLACK : Color.WHITE;
    }

    /**
     * Checks types 1, 5, 3 and 4, a different set from the one isEditableType tests.
     */
    public boolean hasEditableItems() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 1
                    || item.getType() == 5
                    || item.getType() == 3
                    || item.getType() == 4) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTextItem() {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (com.melbera.camera.ui.stash.container.module.ContainerItem item : items) {
            if (item.getType() == 2) {
                return true;
            }
        }
        return false;
    }
}
