package com.melbera.camera.store.callback;

/** Asks the host screen to reload its store content. */
public interface RefreshCallback {
    void onRefresh();
}
