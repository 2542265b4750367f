package com.melbera.camera.ad;

import com.melbera.camera.R;

import java.util.Random;

/**
 * Backgrounds for an ad's action button, picked at random so their effect can be compared.
 */
public final class AdBackground {
    private static final int[] IDS = {R.drawable.ad_button_bg_orange, R.drawable.ad_button_bg_pink};
    private static final String[] NAMES = {"orange", "pink"};
    private static final Random RANDOM = new Random();

    private AdBackground() {
    }

    /** A drawable resource id. */
    public static int randomId() {
        return IDS[RANDOM.nextInt(IDS.length)];
    }

    /** The name logged for a background id, or "none" for another id. */
    public static String nameOf(int id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) {
                return NAMES[i];
            }
        }
        return "none";
    }
}
