package com.melbera.camera.event;

/**
 * A change of the template module packageName; action is the kind of change (e.g. 1 downloaded,
 * 2 opened, 3 state reset).
 */
public class TemplateEvent {
    public final int action;
    public final String packageName;

    public TemplateEvent(int action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }
}
