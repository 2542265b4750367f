/*
 * Callback that receives a chosen colour as an int.
 */
package com.melbera.camera.ui.image.hair;

public interface ColorSelectListener {
    void onSelected(int color);
}
