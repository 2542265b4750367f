package com.melbera.camera.ui.makeup.listener;

/**
 * Redo, undo and reset hooks for a makeup item's edits.
 */
public interface MakeupCallback {
    void onRedo();
    void onUndo();

    void onReset();
}
