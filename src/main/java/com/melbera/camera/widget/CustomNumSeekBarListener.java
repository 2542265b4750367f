/*
 * Callbacks of CustomNumSeekBar; they match SeekBar's change listener but receive the
 * CustomNumSeekBar itself.
 */
package com.melbera.camera.widget;

public interface CustomNumSeekBarListener {
    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);
}
