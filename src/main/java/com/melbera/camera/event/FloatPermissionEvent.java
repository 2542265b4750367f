package com.melbera.camera.event;

/**
 * Posted when the user comes back from the overlay (float window) permission screen.
 */
public class FloatPermissionEvent {
}
