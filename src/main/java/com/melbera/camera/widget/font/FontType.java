package com.melbera.camera.widget.font;

import android.graphics.Typeface;

/**
 * A font a text layer is drawn in.
 */
public class FontType {
    private final Typeface typeface;

    public FontType(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
