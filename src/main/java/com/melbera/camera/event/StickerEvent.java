package com.melbera.camera.event;

/**
 * A change of the sticker module packageName; action is the kind of change (e.g. 1 downloaded,
 * 2 opened, 3 state reset).
 */
public class StickerEvent {
    public final int action;
    public final String packageName;

    public StickerEvent(int action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }
}
