package com.melbera.camera.ui.makeup.listener;

/**
 * Show, hide and reset hooks for a makeup item.
 */
public interface MakeupCallback {
    void onShow();
    void onHide();

    void onReset();
}
