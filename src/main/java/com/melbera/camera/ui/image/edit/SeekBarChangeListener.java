/*
 * Receives a MicroSeekBar's touch start, its touch end and its value already turned into degrees.
 */
package com.melbera.camera.ui.image.edit;

/** Listener of a MicroSeekBar. */
public interface SeekBarChangeListener {
    void onStartTracking(MicroSeekBar seekBar);

    void onStopTracking(MicroSeekBar seekBar);

    void onProgressChanged(MicroSeekBar seekBar, float progress, boolean fromUser);
}
