package com.melbera.camera.ui.image.lip;

/**
 * How an overlay colour or texture is blended onto the photo.
 */
public enum OverlyingMode {
    SOFT_LIGHT, COLOR, COLOR_BURN, DARKEN, HUE, LIGHTEN, LUMINOSITY, MULTIPLY
}
