/*
 * Animator update listener that scales the container's active item toward rect by each animated
 * value, then asks the container to redraw.
 */
package com.melbera.camera.ui.stash.container;

import android.animation.ValueAnimator;
import android.graphics.RectF;

class RectAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    RectF rect;
    ContainerView container;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scalePercent = (Float) animation.getAnimatedValue();
        container.activeItem.scaleToRect(rect, scalePercent);
        container.requestRedraw();
    }
}
