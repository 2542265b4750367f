/*
 * Keeps the makeup brush layers of an editing canvas and an undo/redo history across them. Adding
 * a module, releasing a brush stroke or removing a brush layer saves a state on the affected
 * BrushEditor, pushes that editor onto undoStack and clears every redo history. onUndo and onRedo
 * move one editor between the two stacks and let it step its own history. insertBean then adds the
 * editor to the layer list or removes it, depending on whether it still has a display bitmap.
 * Listener notifications report whether any layer is left and when the history changed.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;
import com.melbera.camera.ui.makeup.listener.BeanSelectListener;
import com.melbera.camera.ui.makeup.listener.MakeupCallback;
import com.melbera.camera.ui.stash.container.module.BrushEditor;
import com.melbera.camera.ui.stash.container.module.ContainerItem;

import java.util.Stack;

public class MakeupContainerView extends CanvasEditEmojiView implements MakeupCallback {

    /**
     * Entries are editors, not states: the same editor can appear several times, once per state it
     * saved, and each pop asks that editor to step its own history by one.
     */
    private Stack<BrushEditor> undoStack = new Stack<>();
    private Stack<BrushEditor> redoStack = new Stack<>();

    private BeanSelectListener operationListener;

    public MakeupContainerView(Context context) {
        this(context, null);
    }

    public MakeupContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakeupContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMakeupOperationListener(BeanSelectListener listener) {
        this.operationListener = listener;
    }

    @Override
    public void onUndo() {
        // An empty stack makes undo a no-op, with no listener call.
        if (!undoStack.empty()) {
            BrushEditor brush = undoStack.pop();
            brush.undo();
            redoStack.push(brush);

            selectedIndex = brush.getLayerIndex();
            // Passing needAdd false lets insertBean put the editor back at its former layer index
            // if the step gave it a bitmap again, or drop it from the layers if the step left it
            // without one.
            insertBean(brush, false);
            requestRedraw();
            notifyStateChanged();
        }
    }

    /**
     * Redo, the mirror of onUndo.
     */
    @Override
    public void onRedo() {
        if (!redoStack.empty()) {
            BrushEditor brush = redoStack.pop();
            brush.redo();
            undoStack.push(brush);

            selectedIndex = brush.getLayerIndex();
            insertBean(brush, false);
            requestRedraw();
            notifyStateChanged();
        }
    }

    /**
     * Keeps layer membership in line with the editor's bitmap. An editor in the list with no
     * bitmap is removed, and selection moves to the new top layer (-1 once the list is empty). An
     * editor outside the list with a bitmap is added, at the end when needAdd is true and
     * otherwise at its stored layer index. Any other combination changes nothing.
     */
    private void insertBean(BrushEditor brush, boolean needAdd) {
        if (brush != null) {
            if (beans.contains(brush) && brush.getDisplayBitmap() == null) {
                beans.remove(brush);
                selectedIndex = beans.size() - 1;
                selectionVisible = true;
            } else if (!beans.contains(brush) && brush.getDisplayBitmap() != null) {
                if (needAdd) {
                    beans.add(brush);
                    selectedIndex = beans.size() - 1;
                    brush.setLayerIndex(selectedIndex);
                } else {
                    // Example: with 3 layers, a stored index of 5 cannot be used, so the editor is
                    // appended at 3 and its index rewritten to 3. A stored index of 3 equals the
                    // size, so add appends it there too, while 1 inserts it before the current
                    // second layer.
                    if (brush.getLayerIndex() > beans.size()) {
                        beans.addLast(brush);
                        selectedIndex = beans.size() - 1;
                        brush.setLayerIndex(selectedIndex);
                    } else {
                        beans.add(brush.getLayerIndex(), brush);
                        selectedIndex = brush.getLayerIndex();
                    }
                }
                selectionVisible = true;
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Renumbers each brush layer to its list position so that later undo and redo reinsert at
        // current indices; non-brush items keep their positions but get no index.
        if (beans != null && !beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                ContainerItem item = beans.get(i);
                if (item instanceof BrushEditor) {
                    BrushEditor brush = (BrushEditor) item;
                    brush.setLayerIndex(i);
                }
            }
        }
    }

    @Override
    protected void onBeanRemoved(ContainerItem bean) {
        // Only brush layers join the history; removing any other kind of item still updates the
        // layers-left report.
        if (bean instanceof BrushEditor) {
            ((BrushEditor) bean).pushUndoState();
            undoStack.push((BrushEditor) bean);
            notifyOperationChanged();
            clearRedoStack();
        }
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        if (operationListener != null) {
            // The boolean is true while at least one layer remains.
            if (beans.isEmpty()) {
                operationListener.onSelect(this, false);
            } else {
                operationListener.onSelect(this, true);
            }
        }
    }

    private void notifyOperationChanged() {
        if (operationListener != null) {
            operationListener.onSelect(this);
        }
    }

    @Override
    protected void onBrushEditorReleased(BrushEditor bean, BrushEditor.HistoryState state) {
        // The stroke's state is saved on the editor before the editor is pushed, so a later onUndo
        // has a step for that editor to go back to.
        bean.pushState(state);
        undoStack.push(bean);
        notifyOperationChanged();
        clearRedoStack();
    }

    public void addMakeupModule(int type, int subType, int modeTag) {
        BrushEditor brushEditor = null;
        selectionVisible = true;
        if (brushEditor == null) {
            // A new editor starts at the canvas centre with a blank state saved first, which gives
            // the following undo a starting point to return to.
            brushEditor = new BrushEditor(centerX, centerY, type, subType, modeTag);
            brushEditor.pushBlankState();
            addBean(brushEditor);
            // The index is set after addBean so that it equals the editor's new last position.
            brushEditor.setLayerIndex(beans.size() - 1);
        } else {
            brushEditor.pushUndoState();
            brushEditor.redrawResource(type);
            selectedIndex = brushEditor.getLayerIndex();
            insertBean(brushEditor, true);
            requestRedraw();
        }
        undoStack.push(brushEditor);
        notifyOperationChanged();
        clearRedoStack();
        notifyStateChanged();
    }

    /**
     * A new action invalidates redo both in each editor's own history and in the shared stack;
     * clearing both keeps the two in step.
     */
    public void clearRedoStack() {
        for (ContainerItem item : beans) {
            if (item instanceof BrushEditor) {
                ((BrushEditor) item).clearRedo();
            }
        }
        if (redoStack != null && !redoStack.isEmpty()) {
            redoStack.clear();
        }
    }

    public void clearUndoStack() {
        for (ContainerItem item : beans) {
            if (item instanceof BrushEditor) {
                ((BrushEditor) item).clearUndo();
            }
        }
        if (undoStack != null && !undoStack.isEmpty()) {
            undoStack.clear();
        }
    }

    @Override
    public void onReset() {
        // Drops only the oldest undo entry, at the bottom of the stack, leaving later entries and
        // every editor's own history untouched.
        if (undoStack != null && !undoStack.isEmpty()) undoStack.remove(0);
    }

    @Override
    public void clearAll() {
        // The superclass clears the layers first; then both histories and the background image are
        // cleared, so no entry still refers to a removed editor.
        super.clearAll();
        if (undoStack != null && !undoStack.isEmpty()) undoStack.clear();
        if (redoStack != null && !redoStack.isEmpty()) redoStack.clear();
        setImageBitmap(null);
    }

    public int getStickerTypeInUndoStack() {
        // Returns -1 when there is no history; otherwise it returns the layer count of the editor
        // at the bottom of the stack, the first one recorded.
        return undoStack == null || undoStack.size() == 0 ? -1 : undoStack.get(0).getLayerCount();
    }

}
