/*
 * Overlays editable eye decorations on a photo that an AdjustGPUImageView renders. This view draws
 * only the selected decoration's frame on its own canvas. Each decoration is actually rendered by
 * a MakeupFilterGroup held in filterGroup at the same index as in decorations. Touch gestures
 * choose a touchMode, change the selected EyeDecorationEditor and then call refreshFilters, which
 * maps the editor's corner points through the inverse GPU matrix into -1..1 vertices. The undo and
 * redo stacks hold only editor references, and each editor keeps its own state entries. Until
 * onLayout sets laidOut, touches are ignored and refreshFilters does nothing.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ox.component.AppContextHolder;
import com.ox.gpuimage.AdjustGPUImageView;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.makeup.filter.MakeupFilterGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class EyeDecorationView extends View {
    /**
     * Image area in view coordinates. onDraw clips and translates to it, and touch points are
     * shifted by its left and top before hit testing, so decoration geometry is relative to this
     * rectangle.
     */
    private RectF viewRect;
    /**
     * Full view bounds with origin 0,0, taken from onLayout; viewRect is centered inside it.
     */
    private Rect layoutRect;
    private boolean touchEnabled;
    /**
     * Controls whether onDraw draws the selected frame; a down sets it and a down that hits no
     * decoration clears it.
     */
    private boolean selectionVisible;
    /**
     * While true (from bypassFilters until restoreFilters), onDraw skips the frame.
     */
    private boolean bypassFilter;
    /**
     * Holds editor references, not snapshots; the same editor may appear several times, each entry
     * matched by a state kept inside that editor.
     */
    private Stack<EyeDecorationEditor> undoStack;
    private Stack<EyeDecorationEditor> redoStack;

    private AdjustGPUImageView gpuView;
    /**
     * One MakeupFilterGroup per decoration, at the same index as in decorations; rebuildFilters,
     * setProgress and the release callback all look layers up by that shared index.
     */
    private GPUImageFilterGroup filterGroup;
    /**
     * Filter shown when there are no decorations layers; replaced by a fresh pass-through group
     * whenever the last decoration is removed.
     */
    private GPUImageFilterGroup defaultFilterGroup;
    private Paint paint;
    private Bitmap sourceBitmap;
    private EyeDecorationEditor currentDecoration;
    private LinkedList<EyeDecorationEditor> decorations;
    /**
     * Index into decorations, or -1 for none; readers range-check it because undo and redo can
     * leave it outside the list.
     */
    private int selectedIndex;
    /**
     * Gesture picked on touch down: -1 none, 2 move, 3 pinch, 6 corner align, 7 to 10 left, right,
     * top and bottom edge stretch, 11 to 14 top-left, bottom-left, top-right and bottom-right
     * corner moves in outline style, 15 the top-right handle in normal style, which deletes on a
     * tap.
     */
    private int touchMode;
    /**
     * Set only by setViewSize as 0,0,width,height and passed to every new EyeDecorationEditor, so
     * setViewSize must run before a decoration is added.
     */
    private RectF canvasRect;
    private EyeDecorationListener listener;
    public float handleSize = 3 * ImageUtils.density;
    private boolean laidOut = false;
    /**
     * One-shot request that the next onLayout consumes.
     */
    private boolean needResetRenderRect;
    /**
     * True from a down until movement passes the touch slop; on release it separates a tap (delete
     * or select callback) from a drag (undo entry recorded).
     */
    private boolean tapCandidate;
    /**
     * Last applied pointer position in view coordinates; each applied move overwrites it, so
     * ACTION_MOVE deltas are per event, not totals since the down.
     */
    private float touchDownX, touchDownY;
    /**
     * Scratch matrix reused by setGpuImageMatrix and both filter refresh paths.
     */
    private Matrix inverseMatrix;
    /**
     * Current GPU view matrix; its inverse maps decoration corners back into unzoomed image space.
     */
    private Matrix gpuMatrix;
    /**
     * Matrix last applied to all decorations, inverted before the next one is applied.
     */
    private Matrix lastMatrix;
    /**
     * 2 is normal style (the default, also set by setNormalMode and clearAll), 1 is outline style;
     * it decides which gesture each handle starts and is passed to draw as a boolean.
     */
    private int editStyle = 2;
    private EyeDecorationEditor.EditState startState;
    /**
     * Tells updateFiltersIncrementally that the tail of decorations still has no filter, so one
     * must be appended instead of updating vertices.
     */
    private boolean pendingNewLayer;
    /**
     * Selects updateFiltersIncrementally over rebuildFilters inside refreshFilters; set to true
     * when a decoration is added.
     */
    private boolean incrementalUpdate;
    /**
     * Pointer distance and angle from the previous pinch step; each move applies the ratio and
     * difference against these, then stores the new values.
     */
    float pinchDistance = 1.0F;
    float pinchAngle = 0.0F;
    /**
     * Shared output of normalizePoints; every call overwrites it, so a result must be consumed
     * before the next call.
     */
    float[] normalizedPoints = new float[8];

    public EyeDecorationView(Context context) {
        this(context, null);
    }

    public EyeDecorationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeDecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        filterGroup = new GPUImageFilterGroup();
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        inverseMatrix = new Matrix();
        lastMatrix = new Matrix();
        gpuMatrix = new Matrix();
        // Touches are handled by default until setTouchAble(false).
        touchEnabled = true;
    }

    public void setNeedResetRenderRect(boolean v) {
        needResetRenderRect = v;
    }

    /**
     * The first layout records the bounds. If setViewSize already gave a size, it centers viewRect
     * in them; for example a 1080x1500 view and a 1000x800 size give left 40, top 350, right 1040,
     * bottom 1150.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            // 代表 此view 的位置rect
            layoutRect = new Rect(0, 0, r - l, b - t);
            // Without an earlier setViewSize the editable area is the whole view.
            if (viewRect == null) {
                // 需要操作的容器 UI view
                viewRect = new RectF(layoutRect);
            } else {
                float vw = viewRect.width();
                float vh = viewRect.height();
                viewRect.left = layoutRect.centerX() - vw / 2.0F;
                viewRect.top = layoutRect.centerY() - vh / 2.0F;
                viewRect.right = viewRect.left + vw;
                viewRect.bottom = viewRect.top + vh;
                onViewRectChanged();
            }
            laidOut = true;
        }
        // The request flag is cleared even when changed is false, so only a layout whose bounds
        // changed recenters viewRect.
        if (laidOut && needResetRenderRect) {
            needResetRenderRect = false;
            if (changed) {
                layoutRect = new Rect(0, 0, r - l, b - t);
                float vw = viewRect.width();
                float vh = viewRect.height();
                viewRect.left = layoutRect.centerX() - vw / 2.0F;
                viewRect.top = layoutRect.centerY() - vh / 2.0F;
                viewRect.right = viewRect.left + vw;
                viewRect.bottom = viewRect.top + vh;
                onViewRectChanged();
            }
        }
    }

    // 将gpu 旋转缩放矩阵 应用到 眼部饰品
    public void setGpuImageMatrix(Matrix matrix) {
        // Undoes the previous matrix on every decoration by applying its inverse, then applies the
        // new one, so each decoration carries exactly one GPU transform. For example, going from
        // 2x to 3x zoom scales decorations by 0.5 back to 1x, then by 3.
        inverseMatrix.reset();
        lastMatrix.invert(inverseMatrix);
        if (decorations != null && !decorations.isEmpty()) {
            // 将此饰品恢复原型 准备应用矩阵
            for (EyeDecorationEditor current : decorations) {
                current.transform(inverseMatrix);
            }
        }

        // Kept so the filter refreshes can invert it when mapping corners to image space.
        gpuMatrix.set(matrix);
        if (decorations != null && !decorations.isEmpty()) {
            for (EyeDecorationEditor decoration : decorations) {
                decoration.transform(gpuMatrix);
            }
        }

        // Must match what the decorations now hold, or the next call would undo the wrong
        // transform.
        lastMatrix.set(matrix);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onLayout has set viewRect.
        if (laidOut) {
            // Clip and translate put the canvas in the same viewRect-relative coordinates that
            // touch hit tests use.
            canvas.clipRect(viewRect);
            canvas.translate(viewRect.left, viewRect.top);
            // 在当前编辑模式下选中的饰品
            if (decorations != null && !bypassFilter && selectionVisible
                    && selectedIndex < decorations.size() && selectedIndex >= 0) {
                currentDecoration = decorations.get(selectedIndex);
                // editStyle 1 (outline) is passed as true.
                currentDecoration.draw(canvas, editStyle == 1);
            }
        }
    }

    /**
     * Scans from index 0 and returns the first hit, so among overlapping decorations the earliest
     * in the list wins. Returns -1 when the list is null or nothing contains the point, which must
     * be relative to viewRect.
     */
    private int findDecorationIndex(float x, float y) {
        if (decorations != null) {
            for (int i = 0; i < decorations.size(); ++i) {
                EyeDecorationEditor decoration =  decorations.get(i);
                if (decoration.isInside(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchEnabled = touchAble;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // Before layout or while touch is disabled, every event is declined.
        if (!laidOut || !touchEnabled) {
            return false;
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only a single-pointer down starts selection; a second finger arrives as
                    // ACTION_POINTER_DOWN instead.
                    if (event.getPointerCount() == 1) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        tapCandidate = true;
                        selectionVisible = true;
                        if (decorations == null) {
                            touchMode = -1;
                            ret = super.onTouchEvent(event);
                        } else {
                            float[] touchPoint;
                            // Handles of the already selected decoration are tested first, in
                            // order bottom-right, bottom-left, top-right, top-left, then the edges
                            // (normal style only), then the body. For example, in normal style the
                            // top-right handle gives 15 (delete on tap), while in outline style it
                            // gives 13 (move that corner).
                            if (selectedIndex >= 0 && selectedIndex < decorations.size()) {
                                touchPoint = new float[]{
                                        this.touchDownX - this.viewRect.left,
                                        this.touchDownY - this.viewRect.top
                                };
                                currentDecoration = decorations.get(selectedIndex);
                                // Snapshot from before any change; on release applyDecorationState
                                // pushes it so undo can return here.
                                startState = currentDecoration.captureState();
                                if (currentDecoration.getBottomRightHandle().contains(touchPoint[0], touchPoint[1])) {
                                    if (editStyle == 2) {
                                        touchMode = 6;
                                    } else {
                                        touchMode = 14;
                                    }
                                } else if (currentDecoration.getBottomLeftHandle().contains(touchPoint[0], touchPoint[1])) {
                                    if (editStyle == 2) {
                                        touchMode = 6;
                                    } else {
                                        touchMode = 12;
                                    }
                                } else if (currentDecoration.getTopRightHandle().contains(touchPoint[0], touchPoint[1])) {
                                    if (editStyle == 2) {
                                        touchMode = 15;
                                    } else {
                                        touchMode = 13;
                                    }
                                } else if (currentDecoration.getTopLeftHandle().contains(touchPoint[0], touchPoint[1])) {
                                    if (editStyle == 2) {
                                        touchMode = 6;
                                    } else {
                                        touchMode = 11;
                                    }
                                } else if (editStyle == 2 && currentDecoration.hitLeftEdge(touchPoint[0], touchPoint[1])) {
                                    touchMode = 7;
                                } else if (editStyle == 2 && currentDecoration.hitRightEdge(touchPoint[0], touchPoint[1])) {
                                    touchMode = 8;
                                } else if (editStyle == 2 && currentDecoration.hitTopEdge(touchPoint[0], touchPoint[1])) {
                                    touchMode = 9;
                                } else if (editStyle == 2 && currentDecoration.hitBottomEdge(touchPoint[0], touchPoint[1])) {
                                    touchMode = 10;
                                } else if (currentDecoration.isInside(touchPoint[0], touchPoint[1])) {
                                    touchMode = 2;
                                } else {
                                    touchMode = -1;
                                }

                                // A miss on the selected decoration falls back to any other
                                // decoration, which becomes selected and starts a move; a miss on
                                // all of them clears the selection.
                                if (touchMode == -1) {
                                    int touchedIndex = this.findDecorationIndex(this.touchDownX - this.viewRect.left, this.touchDownY - this.viewRect.top);
                                    if (touchedIndex != -1) {
                                        this.selectedIndex = touchedIndex;
                                        currentDecoration = decorations.get(this.selectedIndex);
                                        startState = currentDecoration.captureState();
                                        touchMode = 2;
                                    } else {
                                        selectedIndex = -1;
                                        touchMode = -1;
                                        selectionVisible = false;
                                    }
                                }
                            } else {
                                int touchedIndex = this.findDecorationIndex(this.touchDownX - this.viewRect.left, this.touchDownY - this.viewRect.top);
                                if (touchedIndex != -1) {
                                    this.selectedIndex = touchedIndex;
                                    currentDecoration = decorations.get(this.selectedIndex);
                                    startState = currentDecoration.captureState();
                                    touchMode = 2;
                                } else {
                                    selectedIndex = -1;
                                    touchMode = -1;
                                    selectionVisible = false;
                                }
                            }

                            invalidate();
                            // Returning false for a down means Android delivers no further events
                            // of this gesture to this view; the listener is told that empty space
                            // was touched.
                            if (touchMode == -1) {
                                if (listener != null) {
                                    listener.onEmptyAreaTouched();
                                }

                                ret = false;
                            } else {
                                ret = true;
                            }
                        }
                    } else {
                        ret = super.onTouchEvent(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Every editing mode except 15 refreshes filters on release, but an undo entry
                    // is recorded only when the gesture moved past the slop, so a plain tap adds
                    // no history.
                    if (touchMode == 3 || touchMode == 2 || touchMode== 6
                            || touchMode == 7 || touchMode == 8 || touchMode == 9
                            || touchMode == 10 || touchMode == 11 || touchMode == 12
                            || touchMode == 13 || touchMode == 14) {
                        refreshFilters();

                        if (!tapCandidate) {
                            applyDecorationState(currentDecoration, startState);    // add undo action
                        }
                    }

                    // A tap on the normal-style top-right handle deletes the selection; a tap on
                    // the body hands the listener the decoration and its filter layer.
                    if (touchMode == 15 && tapCandidate) {
                        deleteDecoration(selectedIndex);
                    } else if (touchMode == 2 && tapCandidate && listener != null) {
                        GPUImageFilterGroup derived = filterGroup.getFilterGroup(selectedIndex);
                        if (derived instanceof MakeupFilterGroup) {
                            listener.onDecorationReleased(selectedIndex, decorations.get(selectedIndex), (MakeupFilterGroup) derived);
                        }
                    }

                    // Resetting here also ends a pinch when one finger lifts, since
                    // ACTION_POINTER_UP shares this branch.
                    touchMode = -1;
                    tapCandidate = false;
                    ret = super.onTouchEvent(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchMode != -1) {
                        // Pinch runs only with two or more pointers in mode 3; every other mode
                        // uses the single-pointer path.
                        if (event.getPointerCount() > 1 && touchMode == 3) {
                            float pinchDistance = getPinchDistance(event);
                            // The slop gates only the first step; once tapCandidate is false,
                            // every move is applied. With an 8 px slop, a distance change from 200
                            // to 205 is ignored, but 200 to 210 starts the pinch.
                            if (!tapCandidate || Math.abs(pinchDistance - this.pinchDistance) > (float) ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop()) {
                                tapCandidate = false;
                                // Ratio and angle change since the last step; for example a
                                // distance going from 200 to 220 scales by 1.1, and an angle going
                                // from 30 to 35 degrees rotates by 5.
                                float scaleFactor = pinchDistance / this.pinchDistance;
                                if (touchMode == 3) {
                                    float deltaAngle = getPinchAngle(event) - this.pinchAngle;
                                    currentDecoration.rotate(deltaAngle);
                                    currentDecoration.scale(scaleFactor);
                                    this.pinchAngle = getPinchAngle(event);
                                }

                                this.pinchDistance = pinchDistance;
                                refreshFilters();
                                ret = true;
                            } else {
                                ret = true;
                            }
                        } else {
                            float moveX = event.getX();
                            float moveY = event.getY();
                            float dx = moveX - this.touchDownX;
                            float dy = moveY - this.touchDownY;
                            // Either axis moving past the slop turns the tap into a drag.
                            if (!tapCandidate || Math.abs(dx) > (float) ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop()
                                    || Math.abs(dy) > (float) ViewConfiguration.get(AppContextHolder.getAppContext()).getScaledTouchSlop()) {
                                tapCandidate = false;

                                if (touchMode == 2) {
                                    currentDecoration.translate(dx, dy);
                                    refreshFilters();
                                } else if (touchMode == 6) {
                                    // Corner align gets the previous and current points, both
                                    // shifted into viewRect coordinates.
                                    currentDecoration.alignToPoints(this.touchDownX - this.viewRect.left, this.touchDownY - this.viewRect.top,
                                            moveX - this.viewRect.left, moveY - this.viewRect.top);
                                    refreshFilters();
                                } else if (touchMode == 7) {
                                    currentDecoration.stretchLeft(dx);
                                    refreshFilters();
                                } else if (touchMode == 8) {
                                    currentDecoration.stretchRight(dx);
                                    refreshFilters();
                                } else if (touchMode == 9) {
                                    currentDecoration.stretchTop(dy);
                                    refreshFilters();
                                } else if (touchMode == 10) {
                                    currentDecoration.stretchBottom(dy);
                                    refreshFilters();
                                } else if (touchMode == 14) {
                                    // Corner moves in outline style pass absolute positions, not
                                    // deltas.
                                    currentDecoration.moveBottomRight(moveX - this.viewRect.left, moveY - this.viewRect.top);
                                    refreshFilters();
                                } else if (touchMode == 12) {
                                    currentDecoration.moveBottomLeft(moveX - this.viewRect.left, moveY - this.viewRect.top);
                                    refreshFilters();
                                } else if (touchMode == 13) {
                                    currentDecoration.moveTopRight(moveX - this.viewRect.left, moveY - this.viewRect.top);
                                    refreshFilters();
                                } else if (touchMode == 11) {
                                    currentDecoration.moveTopLeft(moveX - this.viewRect.left, moveY - this.viewRect.top);
                                    refreshFilters();
                                }

                                // Moving the reference point makes each delta incremental; a down
                                // at x 100 followed by moves to 112 and 118 translates by 12 and
                                // then by 6.
                                this.touchDownX = moveX;
                                this.touchDownY = moveY;
                                ret = super.onTouchEvent(event);
                            } else {
                                ret = true;
                            }
                        }
                    } else {
                        ret = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Baseline for the pinch is taken between pointers 0 and 1. Pinch mode needs
                    // pointer 0 on the selected decoration or on another one, which then becomes
                    // selected.
                    this.pinchDistance = this.getPinchDistance(event);
                    this.pinchAngle = this.getPinchAngle(event);
                    tapCandidate = true;
                    selectionVisible = true;
                    if (decorations != null) {
                        if (selectedIndex >= 0 && selectedIndex < decorations.size()) {
                            currentDecoration = decorations.get(selectedIndex);
                            float[] touchPoint = new float[2];
                            touchPoint[0] = event.getX(0) - viewRect.left;
                            touchPoint[1] = event.getY(0) - viewRect.top;
                            if (currentDecoration != null && currentDecoration.isInside(touchPoint[0], touchPoint[1])) {
                                touchMode = 3;
                                startState = currentDecoration.captureState();
                            } else {
                                int touchedIndex = findDecorationIndex(event.getX(0) - viewRect.left, event.getY(0) - viewRect.top);
                                if (touchedIndex != -1) {
                                    selectedIndex = touchedIndex;
                                    currentDecoration = decorations.get(selectedIndex);
                                    touchMode = 3;
                                    startState = currentDecoration.captureState();
                                } else {
                                    touchMode = -1;
                                    selectionVisible = false;
                                }
                            }
                        }
                    } else {
                        touchMode = -1;
                        selectionVisible = false;
                    }

                    invalidate();
                    // The event is consumed only when a pinch target was found.
                    ret = touchMode != -1;
                    break;
                }
                default:
                    ret = super.onTouchEvent(event);
            }

            return ret;
        }
    }



    /**
     * Pops the most recently changed editor. A paired editor undoes both of its siblings.
     * Otherwise the editor's own undo state decides the action: a blank state reverses an add, a
     * flagged state reverses a deletion by re-adding the editor at the tail, and any other state
     * is restored after saving the current one for redo.
     */
    public void undo() {
        if (!undoStack.empty()) {
            EyeDecorationEditor current = undoStack.pop();
            if (current.isPaired()) {
                undoMerge(current);
            } else {
                EyeDecorationEditor.EditState popState = current.takeUndoState();
                // updateDecorationMembership then drops the editor from decorations if its bitmap
                // is null after the restore.
                if (popState.isBlank()) {
                    undoAddDecoration(current, popState);
                    updateDecorationMembership(current, false);
                } else if (popState.isFlagged()) {
                    placeNewDecoration(current, popState);
                    updateDecorationMembership(current, true);
                } else {
                    current.saveRedoState();  // 撤销的话 保存以前的状态，重做的话可以回来的
                    current.restoreState(popState);
                    updateDecorationMembership(current, false);
                }

                redoStack.push(current);
                // Selects the layer the undone change belonged to.
                selectedIndex = current.getLayerIndex();
                refreshFilters();
            }

            notifyUndoState();
            notifyRedoState();
            notifyHasDecorations();
        }
    }

    /**
     * Records a redo state carrying the current count as its index, which redo treats as isIndexed
     * and erases again. pendingNewLayer makes the next incremental refresh append a filter for the
     * tail, where undo has just placed this editor.
     */
    private void placeNewDecoration(EyeDecorationEditor target, EyeDecorationEditor.EditState state) {
        target.saveRedoWithType(decorations.size());
        target.restoreState(state);
        pendingNewLayer = true;
    }

    /**
     * Removes the tail filter layer on the assumption that the undone add is the newest layer.
     * count is taken after the pop, so 0 means this add was the only history entry; then the GPU
     * view goes back to a plain pass-through filter with its matrix reset and selection cleared.
     */
    private void undoAddDecoration(EyeDecorationEditor target, EyeDecorationEditor.EditState state) {
        target.saveRedoWithMark();
        target.restoreState(state);
        int count = undoStack.size();
        filterGroup.removeLastFilterGroup();
        if (count > 0) {
            gpuView.removeLastFilterGroup();
        } else if (count == 0) {
            gpuView.resetImageMatrixWithoutRender();
            defaultFilterGroup = new GPUImageFilterGroup();
            defaultFilterGroup.addFilter(new GPUImageFilter());
            gpuView.setFilter(defaultFilterGroup);
            this.selectedIndex = -1;
        }

        if (listener != null) {
            listener.onDecorationRemoved();
        }

    }

    /**
     * Uses the first two siblings. A full rebuild with bitmaps is needed because both layers may
     * have changed texture.
     */
    private void undoMerge(EyeDecorationEditor target) {
        List<EyeDecorationEditor> children = target.getSiblings();
        children.get(0).undo();
        children.get(1).undo();
        redoStack.push(target);
        updateDecorationMembership(children.get(0), false);
        updateDecorationMembership(children.get(1), false);

        selectedIndex = -1;
        refreshFiltersAll(true);
    }

    /**
     * Reports whether any decoration is left; a null list counts as none.
     */
    private void notifyHasDecorations() {
        if (listener != null) {
            if (decorations != null && !decorations.isEmpty()) {
                listener.onHasDecorationsChanged(true);
            } else {
                listener.onHasDecorationsChanged(false);
            }
        }
    }

    /**
     * Mirror of undo. A marked redo state (from undoAddDecoration) re-adds the editor, an indexed
     * state (from placeNewDecoration) deletes it again, and anything else is restored after saving
     * the current state for undo.
     */
    public void redo() {
        if (!redoStack.empty()) {
            EyeDecorationEditor target = redoStack.pop();
            if (target.isPaired()) {
                redoMerge(target);
            } else {
                EyeDecorationEditor.EditState redoState = target.takeRedoState();
                if (redoState.isMarked()) {
                    restoreDecorationState(target, redoState);
                    undoStack.push(target);
                    selectedIndex = target.getLayerIndex();
                } else if (redoState.isIndexed()) {
                    eraseDecoration(target, redoState);
                    undoStack.push(target);
                    selectedIndex = -1;
                } else {
                    target.saveState();
                    target.restoreState(redoState);
                    undoStack.push(target);
                    selectedIndex = target.getLayerIndex();
                }

                // Inserts or drops the editor based on its bitmap before filters refresh.
                updateDecorationMembership(target, false);
                refreshFilters();
            }

            notifyRedoState();
            notifyUndoState();
            notifyHasDecorations();
        }
    }

    /**
     * Same layer removal as removeDecorationAt, but the caller pushes the undo entry. The state id
     * is the layer index; a negative id leaves everything unchanged.
     */
    public void eraseDecoration(EyeDecorationEditor target, EyeDecorationEditor.EditState state) {
        int index = state.getStateId();
        if (index >= 0) {
            target.saveFlaggedState();
            target.restoreState(state);
            // Fallback strength when the removed layer is not a MakeupFilterGroup; setScale stores
            // it so a later re-add restores the same intensity through getScale.
            float strength = 0.8F;
            if (decorations.size() == 1) {
                GPUImageFilterGroup removed = filterGroup.removeLastFilterGroup();
                if (removed instanceof MakeupFilterGroup) {
                    MakeupFilterGroup derived = (MakeupFilterGroup) removed;
                    strength = derived.getStrength();
                }

                gpuView.resetImageMatrixWithoutRender();
                defaultFilterGroup = new GPUImageFilterGroup();
                defaultFilterGroup.addFilter(new GPUImageFilter());
                gpuView.setFilter(defaultFilterGroup);
            } else if (index == decorations.size() - 1) {
                GPUImageFilterGroup removed = filterGroup.removeLastFilterGroup();
                if (removed instanceof MakeupFilterGroup) {
                    MakeupFilterGroup derived = (MakeupFilterGroup) removed;
                    strength = derived.getStrength();
                }

                gpuView.removeLastFilterGroup();
            } else {
                GPUImageFilterGroup removed = filterGroup.removeSpecifiedFilterGroup(index);
                if (removed instanceof MakeupFilterGroup) {
                    MakeupFilterGroup derived = (MakeupFilterGroup) removed;
                    strength = derived.getStrength();
                }

                gpuView.removeSpecifiedFilterGroup(index + 1);
            }

            target.setScale(strength);
            decorations.remove(target);
            target.release();
        }
    }

    /**
     * With no decorations left, pushBlankState is used instead of saveState, so undoing this
     * re-add reaches undoAddDecoration rather than a plain restore.
     */
    public void restoreDecorationState(EyeDecorationEditor target, EyeDecorationEditor.EditState state) {
        if (decorations.size() == 0) {
            target.pushBlankState();
        } else {
            target.saveState();
        }

        target.restoreState(state);
        pendingNewLayer = true;
    }

    /**
     * Redoes both siblings and rebuilds every layer, textures included.
     */
    private void redoMerge(EyeDecorationEditor target) {
        List<EyeDecorationEditor> children = target.getSiblings();
        children.get(0).redo();
        children.get(1).redo();
        undoStack.push(target);
        updateDecorationMembership(children.get(0), false);
        updateDecorationMembership(children.get(1), false);
        selectedIndex = -1;
        refreshFiltersAll(true);
    }

    /**
     * Bitmap presence decides membership. An editor in the list without a bitmap is removed, and
     * the selection moves to the new last item. An editor outside the list with a bitmap is
     * inserted at the tail or at its layerIndex; an index beyond the list end is appended and
     * reset. With 3 items, layerIndex 5 becomes 3, while layerIndex 1 inserts at 1 and shifts the
     * rest.
     */
    private void updateDecorationMembership(EyeDecorationEditor target, boolean tail) {
        if (target != null) {
            if (decorations.contains(target) && target.getBitmap() == null) {
                decorations.remove(target);
                selectedIndex = decorations.size() - 1;
                selectionVisible = true;
            } else if (!decorations.contains(target) && target.getBitmap() != null) {
                if (tail) {
                    decorations.add(target);
                    selectedIndex = decorations.size() - 1;
                    target.setLayerIndex(selectedIndex);
                } else if (target.getLayerIndex() > decorations.size()) {
                    decorations.addLast(target);
                    selectedIndex = decorations.size() - 1;
                    target.setLayerIndex(selectedIndex);
                } else {
                    decorations.add(target.getLayerIndex(), target);
                    selectedIndex = target.getLayerIndex();
                }

                selectionVisible = true;
            }
        }
    }

    /**
     * Keeps filterGroup and the GPU view aligned in three cases. The last remaining layer resets
     * the GPU view to a plain pass-through filter, a tail layer is removed from both lists, and a
     * middle layer is removed by index with the GPU index offset by one. The editor then stores
     * the layer strength, takes a flagged state and goes on the undo stack, and redo history is
     * discarded.
     */
    protected void removeDecorationAt(int index) {
        EyeDecorationEditor target = decorations.get(index);
        float strength = 0.8F;
        if (decorations.size() == 1) {
            GPUImageFilterGroup removed = filterGroup.removeLastFilterGroup();
            if (removed instanceof MakeupFilterGroup) {
                MakeupFilterGroup derived = (MakeupFilterGroup) removed;
                strength = derived.getStrength();
            }

            gpuView.resetImageMatrixWithoutRender();
            defaultFilterGroup = new GPUImageFilterGroup();
            defaultFilterGroup.addFilter(new GPUImageFilter());
            gpuView.setFilter(defaultFilterGroup);
        } else if (index == decorations.size() - 1) {
            GPUImageFilterGroup removed = filterGroup.removeLastFilterGroup();
            if (removed instanceof MakeupFilterGroup) {
                MakeupFilterGroup derived = (MakeupFilterGroup) removed;
                strength = derived.getStrength();
            }

            gpuView.removeLastFilterGroup();
        } else {
            GPUImageFilterGroup removed = filterGroup.removeSpecifiedFilterGroup(index);
            if (removed instanceof MakeupFilterGroup) {
                strength = ((MakeupFilterGroup) removed).getStrength();
            }

            gpuView.removeSpecifiedFilterGroup(index + 1);
        }

        target.setScale(strength);
        target.saveFlaggedState();
        decorations.remove(target);
        target.release();
        undoStack.push(target);
        notifyUndoState();
        commitDecorations();
        notifyHasDecorations();
    }

    /**
     * A new edit is pushed as undo history and discards all redo history.
     */
    protected void applyDecorationState(EyeDecorationEditor target, EyeDecorationEditor.EditState state) {
        target.pushState(state);
        undoStack.push(target);
        notifyUndoState();
        commitDecorations();
    }

    /**
     * Euclidean distance between pointers 0 and 1; offsets of 3 and 4 give 5.
     */
    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle of the line between pointers 0 and 1 in degrees from atan2, in the range -180 to 180;
     * equal offsets give 45.
     */
    private float getPinchAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private void onViewRectChanged() {
    }

    /**
     * Does nothing before layout or before the first decoration is added.
     */
    public void refreshFilters() {
        if (laidOut && decorations != null) {
            if (this.incrementalUpdate) {
                updateFiltersIncrementally();
            } else {
                rebuildFilters(false);
            }
        }
    }

    /**
     * Always takes the full rebuild path; passing true also re-sets each layer's bitmap.
     */
    public void refreshFiltersAll(boolean includeBitmaps) {
        if (laidOut && decorations != null) {
            rebuildFilters(includeBitmaps);
        }
    }

    /***
     *
     * @param updateBitmaps true 我们可能从一组状态中删除了眼饰饰品 false代表编辑状态，不用换文理
     */
    public void rebuildFilters(boolean updateBitmaps) {
        MakeupFilterGroup eyeFilterGroup;
        float[] vertices;
        int i;
        EyeDecorationEditor current;
        // If filterGroup already has layers, only each layer's vertices (and bitmaps when asked)
        // are updated in place, and a layer that is not a MakeupFilterGroup switches the GPU view
        // to defaultFilterGroup. Otherwise one group is built per decoration with hue 0 and
        // strength 0.8, and the whole group is installed.
        if (decorations != null && !decorations.isEmpty()) {
            vertices = new float[8]; // 代表饰品容器点的集合
            inverseMatrix.reset();
            // Decorations carry gpuMatrix from setGpuImageMatrix, so the inverse maps their
            // corners back to unzoomed image coordinates before normalizing.
            gpuMatrix.invert(inverseMatrix);  // 将 gpuImageview的矩阵 做逆运算
            if (filterGroup != null && filterGroup.getFilterCount() != 0) {
                for (i = 0; i < decorations.size(); ++i) {
                    current = decorations.get(i);
                    GPUImageFilter layerFilter = filterGroup.getFilter(i);
                    if (layerFilter instanceof MakeupFilterGroup) {
                        eyeFilterGroup = (MakeupFilterGroup) layerFilter;
                        if (updateBitmaps) {
                            eyeFilterGroup.setBitmap(current.getBitmap());
                        }

                        // 获取到眼饰圈的四个点，我们如何矩阵转换 映射到gpuimage 渲染点的矩阵上面
                        inverseMatrix.mapPoints(vertices, current.getCornerPoints());
                        eyeFilterGroup.updateVertices(normalizePoints(vertices));
                    } else {
                        gpuView.setFilter(defaultFilterGroup);
                        break;
                    }
                }
            } else {
                if (filterGroup == null) {
                    filterGroup = new GPUImageFilterGroup();
                }

                for (i = 0; i < decorations.size(); ++i) {
                    current = decorations.get(i);
                    // The constructor flag is false only for the first layer.
                    eyeFilterGroup = new MakeupFilterGroup(i != 0);
                    eyeFilterGroup.setBitmap(current.getBitmap());
                    inverseMatrix.mapPoints(vertices, current.getCornerPoints());
                    eyeFilterGroup.updateVertices(normalizePoints(vertices));
                    eyeFilterGroup.setHue(0.0F);
                    eyeFilterGroup.setStrength(0.8f);
                    filterGroup.addFilterOnly(i, eyeFilterGroup);
                }

                filterGroup.updateMergedFilters();
                gpuView.setFilter(filterGroup);
            }
        } else {
            // With no decorations, the GPU view shows the default filter.
            gpuView.setFilter(defaultFilterGroup);
        }

        gpuView.requestRender();
        invalidate();
    }

    /**
     * When a layer is pending, appends one filter for the tail decoration to both filterGroup and
     * the GPU view, using the editor's stored scale as strength. Otherwise updates the vertices of
     * every existing layer; on the first index without a MakeupFilterGroup it only invalidates and
     * returns without requesting a render.
     */
    public void updateFiltersIncrementally() {
        float[] transformed = new float[8];
        inverseMatrix.reset();
        gpuMatrix.invert(inverseMatrix);
        EyeDecorationEditor current;
        MakeupFilterGroup eyeFilterGroup;
        int last;
        if (pendingNewLayer) {
            pendingNewLayer = false;
            // Relies on the new editor being the tail of a non-empty list.
            last = decorations.size() - 1;
            current = decorations.get(last);
            eyeFilterGroup = new MakeupFilterGroup(true, true);
            eyeFilterGroup.setBitmap(current.getBitmap());
            inverseMatrix.mapPoints(transformed, current.getCornerPoints());
            eyeFilterGroup.updateVertices(normalizePoints(transformed));
            eyeFilterGroup.setHue(0.0F);
            eyeFilterGroup.setStrength(current.getScale());
            filterGroup.addFilterGroup(last, eyeFilterGroup);
            gpuView.addFilterGroup(eyeFilterGroup);
        } else if (decorations.size() > 0) {
            for (int i = 0; i < decorations.size(); ++i) {
                current = decorations.get(i);
                inverseMatrix.mapPoints(transformed, current.getCornerPoints());
                GPUImageFilterGroup derived = filterGroup.getFilterGroup(i);
                if (derived != null && derived instanceof MakeupFilterGroup) {
                    eyeFilterGroup = (MakeupFilterGroup) derived;
                    eyeFilterGroup.updateVertices(normalizePoints(transformed));
                } else {
                    invalidate();
                    return;
                }
            }
        }

        gpuView.requestRender();
        invalidate();
    }

    // 把视图坐标换算成以视图中心为原点的 -1~1 坐标，结果写入共用的 normalizedPoints
    private float[] normalizePoints(float[] points) {
        // Origin is the viewRect center, and y is flipped so up is positive. With viewRect
        // 1000x800, the point 750,200 gives x = -(500-750)/500 = 0.5 and y = (400-200)/400 = 0.5.
        // Arrays not of length 8 leave the buffer as it was.
        float originX = viewRect.width() * 0.5F;
        float originY = viewRect.height() * 0.5F;
        if (points.length == 8) {
            normalizedPoints[0] = -(originX - points[0]) / originX;
            normalizedPoints[1] = (originY - points[1]) / originY;
            normalizedPoints[2] = -(originX - points[2]) / originX;
            normalizedPoints[3] = (originY - points[3]) / originY;
            normalizedPoints[4] = -(originX - points[4]) / originX;
            normalizedPoints[5] = (originY - points[5]) / originY;
            normalizedPoints[6] = -(originX - points[6]) / originX;
            normalizedPoints[7] = (originY - points[7]) / originY;
        }

        return normalizedPoints;
    }

    /***
     *  @param gpuView gpuimageview实例
     * @param bmp gpuimageview 原始bitmap
     * @param initialFilterGroup 初始滤镜组
     */
    public void bindGpuImageView(AdjustGPUImageView gpuView, Bitmap bmp, GPUImageFilterGroup initialFilterGroup) {
        // getDestBitmap later renders this bitmap; the given group becomes the filter shown while
        // there are no decorations.
        sourceBitmap = bmp;
        this.gpuView = gpuView;
        this.gpuView.setZoomEnable(true);
        defaultFilterGroup = initialFilterGroup;
        this.gpuView.setFilter(defaultFilterGroup);
    }

    public void setProgress(int progress) {
        // Affects only the selected layer.
        if (selectedIndex >= 0 && filterGroup != null && filterGroup.getFilterCount() > 0) {
            GPUImageFilterGroup derived = filterGroup.getFilterGroup(selectedIndex);
            if (derived != null && derived instanceof MakeupFilterGroup) {
                MakeupFilterGroup eyeFilterGroup = (MakeupFilterGroup) derived;
                // Maps 0..100 to a 0..1 strength; 65 gives 0.65. Only a render is requested, and
                // the layer geometry is unchanged.
                float intensity = (1.0F * progress) / (1.0F * 100);
                eyeFilterGroup.setStrength(intensity);
                gpuView.requestRender();
            }
        }

    }

    /**
     * Reads layer 0 rather than the selected one. Strength 0.657 gives 65 after truncation; the
     * result is 80 with no layers and 0 when layer 0 is not a MakeupFilterGroup.
     */
    public int getProgress() {
        int strength;
        if (filterGroup != null && filterGroup.getFilterCount() != 0) {
            GPUImageFilter layerFilter =  filterGroup.getFilter(0);
            if (layerFilter instanceof MakeupFilterGroup) {
                MakeupFilterGroup eyeFilterGroup = (MakeupFilterGroup) layerFilter;
                strength = (int) (eyeFilterGroup.getStrength() * 100F);
            } else {
                strength = 0;
            }
        } else {
            strength = 80;
        }

        return strength;
    }

    public void addBuiltinDecoration(StoreOnlineBean entity, int index) {
        // At most 15 decorations are allowed; a null list counts as empty.
        if (decorations == null || decorations.size() < 15) {
            if (entity.isBuildin()) {
                String downUrl = entity.getDownUrl();
                if (downUrl != null && !downUrl.equals("")) {
                    // downUrl holds a resource id for built-ins; Integer.valueOf throws
                    // NumberFormatException on non-numeric text.
                    int eyeDecorationRes = Integer.valueOf(downUrl);
                    EyeDecorationEditor current = new EyeDecorationEditor(getContext(), eyeDecorationRes, canvasRect, index, 0);
                    current.setTag(entity.getPkgName());
                    // Gives the editor its first undo entry; undo passes an entry whose state
                    // isBlank to undoAddDecoration, which removes the layer.
                    current.pushBlankState();
                    appendDecoration(current);

                    selectedIndex = decorations.size() - 1;
                    selectionVisible = true;

                    // Both flags make refreshFilters append just this layer to the GPU view
                    // instead of rebuilding all layers.
                    incrementalUpdate = true;
                    pendingNewLayer = true;
                    undoStack.push(current);
                    refreshFilters();
                    notifyUndoState();
                    commitDecorations();
                    notifyHasDecorations();
                }
            }
        }
    }

    /**
     * Creates the list lazily on the first add, and layerIndex is set to the new tail position.
     */
    private void appendDecoration(EyeDecorationEditor decoration) {
        if (decorations == null) {
            decorations = new LinkedList<>();
        }

        decorations.addLast(decoration);
        decoration.setLayerIndex(decorations.size() - 1);
    }


    /**
     * Same flow as addBuiltinDecoration, but the image comes from a file path and there is no
     * built-in check.
     */
    public void addCustomDecoration(StoreOnlineBean entity, String filePath, int index) {
        if (decorations == null || decorations.size() < 15) {
            EyeDecorationEditor current = new EyeDecorationEditor(getContext(), filePath, canvasRect, index, 0);
            current.setTag(entity.getPkgName());
            current.pushBlankState();
            appendDecoration(current);
            selectedIndex = decorations.size() - 1;
            selectionVisible = true;

            this.incrementalUpdate = true;
            this.pendingNewLayer = true;
            undoStack.push(current);
            refreshFilters();
            notifyUndoState();
            commitDecorations();
            notifyHasDecorations();
        }
    }

    public boolean canUndo() {
        // True while any undo entry exists.
        return undoStack != null && undoStack.size() != 0;
    }

    private void notifyUndoState() {
        if (listener != null) {
            if (undoStack != null && !undoStack.isEmpty()) {
                listener.onUndoStateChanged(true);
            } else {
                listener.onUndoStateChanged(false);
            }
        }
    }

    private void notifyRedoState() {
        if (listener != null) {
            if (redoStack != null && !redoStack.isEmpty()) {
                listener.onRedoStateChanged(true);
            } else {
                listener.onRedoStateChanged(false);
            }
        }
    }

    /**
     * Any new edit discards redo history in every editor and in the view's redo stack.
     */
    public void commitDecorations() {
        if (decorations != null && decorations.size() > 0) {
            for (EyeDecorationEditor decoration : decorations) {
                decoration.clearRedoStack();
            }
        }

        if (redoStack != null && !redoStack.isEmpty()) {
            redoStack.clear();
        }

    }

    private void deleteDecoration(int index) {
        // Out-of-range indexes, including -1, are ignored.
        if (index < decorations.size() && index >= 0) {
            removeDecorationAt(index);
            selectedIndex = -1;
            // After a deletion, the incremental path only updates the vertices of the remaining
            // layers, which are already aligned by removeDecorationAt.
            refreshFilters();
            if (listener != null) {
                listener.onDecorationRemoved();
            }

        }
    }

    /**
     * Before layout it only stores the size at the origin, and onLayout centers it later. After
     * layout it recenters at once with integer halving, so width 1001 puts left at centerX minus
     * 500.
     */
    public void setViewSize(int width, int height) {
        if (this.laidOut) {
            viewRect.left = layoutRect.centerX() - width / 2;
            viewRect.top = layoutRect.centerY() - height / 2;
            viewRect.right = viewRect.left + width;
            viewRect.bottom = viewRect.top + height;
            onViewRectChanged();
        } else {
            viewRect = new RectF(0, 0, width, height);
        }

        // New decorations are created inside this rectangle.
        canvasRect = new RectF(0, 0, width, height);
    }

    public void clearAll() {
        // The list must already exist, which means a decoration was added at least once.
        decorations.clear();
        filterGroup = new GPUImageFilterGroup();
        editStyle = 2;
        if (undoStack != null && !undoStack.isEmpty()) {
            undoStack.clear();
            notifyUndoState();
        }

        if (redoStack != null && !redoStack.isEmpty()) {
            redoStack.clear();
            notifyRedoState();
        }

        // Decorations are gone, so no matrix is left applied to them and both matrices start from
        // identity.
        lastMatrix.reset();
        gpuMatrix.reset();
        // This method does not change the GPU view's current filter.
        gpuView.setZoomEnable(false);
    }

    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Requires both decorations and filter layers, since rebuildFilters can leave them out of
     * step.
     */
    public boolean hasEditableDecorations() {
        return decorations != null && decorations.size() > 0
                && filterGroup != null && filterGroup.getFilterCount() > 0;
    }

    /**
     * Renders sourceBitmap with a new group holding filterGroup's filters, or with the default
     * group when filterGroup is null; returns null before bindGpuImageView.
     */
    public Bitmap getDestBitmap() {
        if (gpuView == null) {
            return null;
        } else {
            Bitmap current;
            if (filterGroup != null) {
                GPUImageFilterGroup effectFilter = new GPUImageFilterGroup(filterGroup.getFilters());
                current = gpuView.getCurrentBitmap(sourceBitmap, effectFilter);
            } else {
                current = gpuView.getCurrentBitmap(sourceBitmap, defaultFilterGroup);
            }

            return current;
        }
    }

    public void setEyeDecorationViewListener(EyeDecorationListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the plain image and hides the frame while keeping filterGroup, so restoreFilters can
     * reinstall it.
     */
    public void bypassFilters() {
        bypassFilter = true;
        defaultFilterGroup = new GPUImageFilterGroup();
        defaultFilterGroup.addFilter(new GPUImageFilter());
        gpuView.setFilter(defaultFilterGroup);
        invalidate();
    }

    /**
     * Installs a pass-through group followed by every decoration layer.
     */
    public void restoreFilters() {
        bypassFilter = false;
        GPUImageFilterGroup combined = buildCombinedFilter(filterGroup);
        gpuView.setFilter(combined);
        invalidate();
    }

    /**
     * The local filterGroup shadows the field, and the loop reads the field. As a side effect,
     * this also replaces defaultFilterGroup with a fresh pass-through group, which becomes the
     * first entry.
     */
    public GPUImageFilterGroup buildCombinedFilter(GPUImageFilterGroup eyeDecorationFilter) {
        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        defaultFilterGroup = new GPUImageFilterGroup();
        defaultFilterGroup.addFilter(new GPUImageFilter());
        filterGroup.addFilter(defaultFilterGroup);
        for (int i = 0; i < this.filterGroup.getFilterCount(); ++i) {
            filterGroup.addFilter(this.filterGroup.getFilter(i));
        }
        return filterGroup;
    }

    /**
     * Outline style makes corner handles move single corners instead of aligning the decoration.
     */
    public void setOutlineMode() {
        if (editStyle != 1) {
            editStyle = 1;
            invalidate();
        }
    }

    public void setNormalMode() {
        if (editStyle != 2) {
            editStyle = 2;
            invalidate();
        }
    }

    public void showSelection() {
        selectionVisible = true;
        invalidate();
    }

    /**
     * Callbacks fire after adds, deletes, undo and redo (stack and presence flags), after a down
     * on empty space, and after a tap on a decoration body.
     */
    public interface EyeDecorationListener {
        void onDecorationRemoved();

        void onDecorationReleased(int index, EyeDecorationEditor decoration, MakeupFilterGroup filterGroup);

        void onUndoStateChanged(boolean enabled);

        void onEmptyAreaTouched();

        void onRedoStateChanged(boolean enabled);

        void onHasDecorationsChanged(boolean has);
    }
}
