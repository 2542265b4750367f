/*
 * Scales ViewPager pages vertically by their distance from the center. The page at position 0 has
 * full height, shrinking linearly to MIN_SCALE one page away and staying at that size farther out.
 * Width is never changed.
 */
package com.melbera.camera.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View view, float position) {

        if (position < -1) {
            view.setScaleY(MIN_SCALE);
        } else if ( position > 1 ) {
            view.setScaleY(MIN_SCALE);
        } else if ( position <= 1 ){

            // Within [-1, 1] the page scales linearly: 1 at position 0, 0.9 at ±0.5, MIN_SCALE at ±1.
            if (position < 0) {
                view.setScaleY((position * (1 - MIN_SCALE)) + 1);
            } else {
                view.setScaleY(1 - (position * (1 - MIN_SCALE)));
            }
        }
    }
}
