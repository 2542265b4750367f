package com.melbera.camera.manager;

/**
 * Keeps ads loaded ahead of the screens that show them. The ad SDK stand-in loads none, so there
 * is nothing to hold or release.
 */
public final class AdLoadManager {
    private static final AdLoadManager INSTANCE = new AdLoadManager();

    private AdLoadManager() {
    }

    public static AdLoadManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
