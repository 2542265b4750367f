package com.melbera.camera.ui.beauty;

/** Told the number of operations a tool view can still undo after each change. */
public interface OperationListener {
    void onOperation(int progress);
}
