/*
 * Declares a paintable, colour-adjustable layer: brush calls build a stroke (move, quadratic
 * segment, finish) with undo; brightness, saturation, contrast and alpha each have a setter and a
 * getter, can be pushed and popped, and are read together through getAdjustParams; stroke width
 * and radius, blur and paint modes, an original-view switch and three resets complete it.
 */
package com.melbera.camera.ui.stash.container.module;

import com.melbera.camera.model.EmojiModel.ColorAdjustment;

/**
 * A layer that can be painted on with a brush and colour-adjusted.
 */
public interface AdjustableItem {
    void moveBrush(float x, float y);

    void quadBrush(float x1, float y1, float x2, float y2);

    void finishStroke();

    void undoStroke();

    void pushAdjust();

    void popAdjust();

    void setAdjustBrightness(float brightness);

    void setAdjustSaturation(float saturation);

    void setAdjustContrast(float contrast);

    void setAdjustAlpha(float alpha);

    float getBrightness();

    float getSaturation();

    float getContrast();

    float getAlpha();

    ColorAdjustment getAdjustParams();

    void setStrokeWidth(int width);

    int getStrokeWidth();

    float getStrokeRadius();

    void setBlurMode(int mode);

    int getBlurMode();

    void setPaintMode(int mode);

    int getPaintMode();

    void setShowOriginal(boolean show);

    boolean isShowOriginal();

    void clearAdjust();

    void resetStrokes();

    void resetEdit();

    void resetAll();
}
