package com.melbera.camera.model;

import android.net.Uri;

/**
 * A picture to load: its Uri, its size and the rotation (degrees) to apply.
 */
public class BitmapBean {
    public Uri uri;
    public int width;
    public int height;
    public int degree;
}
