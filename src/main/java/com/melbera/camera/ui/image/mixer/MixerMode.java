/*
 * Maps a blend-mode number to a display name and a PorterDuff mode through two parallel tables;
 * getDefaultModes builds the list offered to the user.
 */
package com.melbera.camera.ui.image.mixer;

import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

/** A blend mode of the second image over the photo; two modes are equal when their numbers are. */
public class MixerMode {
    /**
     * Index 0 is an empty placeholder so that mode numbers start at 1; NAMES and MODES are read
     * with the same index.
     */
    private static final String[] NAMES = {"", "Normal", "Multiply", "Screen", "Overlay", "Darken", "Lighten", "Add"};
    private static final PorterDuff.Mode[] MODES = {null, PorterDuff.Mode.SRC_OVER, PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.SCREEN, PorterDuff.Mode.OVERLAY, PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.ADD};
    private final int mode;

    public MixerMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return NAMES[mode];
    }

    static PorterDuff.Mode porterDuffMode(int mode) {
        // Zero, negative or too large numbers fall back to SRC_OVER, the Normal mode: 3 gives
        // SCREEN, while 0 or 9 give SRC_OVER.
        return mode > 0 && mode < MODES.length ? MODES[mode] : PorterDuff.Mode.SRC_OVER;
    }

    public static List getDefaultModes() {
        List<MixerMode> modes = new ArrayList<>();
        // Starting at 1 skips the placeholder, giving modes 1 to 7.
        for (int i = 1; i < NAMES.length; i++) {
            modes.add(new MixerMode(i));
        }
        return modes;
    }

    @Override
    public boolean equals(Object o) {
        // Equality by number lets a new MixerMode(n) find the list's entry, as
        // MixerModeAdapter.indexOf needs.
        return o instanceof MixerMode && ((MixerMode) o).mode == mode;
    }

    @Override
    public int hashCode() {
        return mode;
    }
}
