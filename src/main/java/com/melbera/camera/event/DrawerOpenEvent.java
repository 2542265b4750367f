package com.melbera.camera.event;

/**
 * Asks the entrance screen to open (true) or close (false) its left drawer.
 */
public class DrawerOpenEvent {
    public final boolean open;

    public DrawerOpenEvent(boolean open) {
        this.open = open;
    }
}
