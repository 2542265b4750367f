/*
 * Wraps SeekBar so that its 0..180 progress, which starts at the midpoint, reaches listeners as a
 * signed angle in half-degree steps. The overloaded setter takes a SeekBarChangeListener and
 * forwards all three SeekBar callbacks to it through an adapter.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A fine-angle slider: reports -45..45 degrees in steps of 0.5, 0 in the middle. */
public class MicroSeekBar extends SeekBar {
    private static final int STEPS = 180;

    public MicroSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setProgress(STEPS / 2);
    }

    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 90 gives 0, 0 gives -45, 180 gives 45 and 91 gives 0.5.
                listener.onProgressChanged(MicroSeekBar.this, (progress - STEPS / 2) / 2f, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTracking(MicroSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTracking(MicroSeekBar.this);
            }
        });
    }

    /**
     * Returns to 90, the zero angle; the listener hears about it if the progress actually moved.
     */
    public void reset() {
        setProgress(STEPS / 2);
    }
}
