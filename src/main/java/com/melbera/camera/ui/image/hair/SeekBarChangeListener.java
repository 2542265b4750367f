/*
 * Receives the start of tracking, each progress change with a flag telling whether the user caused
 * it, and the end of tracking from a CustomSizeSeekBar.
 */
package com.melbera.camera.ui.image.hair;

public interface SeekBarChangeListener {
    void onStartTrackingTouch(CustomSizeSeekBar sb);
    
    void onProgressChanged(CustomSizeSeekBar sb, int progress, boolean fromUser);

    void onStopTrackingTouch(CustomSizeSeekBar sb);
}
