package com.melbera.camera.ui.stash.container.module;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A layer of the canvas: a bitmap in a rotated frame with its handles, in screen coordinates.
 */
public interface ContainerItem {
    int getType();

    RectF getBounds();

    Bitmap getDisplayBitmap();

    void release();

    RectF getFrame();

    /** Bottom-right corner: rotates and scales. */
    RectF getRotateHandle();

    /** Bottom-left corner: opens the settings. */
    RectF getSettingHandle();

    /** Top-left corner: removes the layer. */
    RectF getCloseHandle();

    RectF getLeftHandle();

    RectF getRightHandle();

    RectF getTopHandle();

    RectF getBottomHandle();

    /** Maps screen points into the unrotated frame. */
    Matrix getMatrix();

    float getRotation();

    void setRotation(float rotation);

    void rotateBy(float theta);

    /** 1 or -1 (mirrored), or a value between while a flip animates. */
    float getScaleX();

    float getScaleY();

    void flip(boolean horizontal, float scale);

    /** True while a finger holds the layer. */
    boolean isTouched();

    void setTouched(boolean touched);

    void moveFrame(float dx, float dy);

    void scaleFrame(float s);

    void scaleToRect(RectF rect, float scale);

    void translateFrame(RectF rect, float offsetX, float offsetY);

    /** Follows the image from preRect to rect (the image zoomed or moved). */
    void adjustToFit(RectF preRect, RectF rect, Matrix imageMatrix, Matrix outMatrix, RectF offset);

    /** Scales and rotates about the centre as a finger moves from (x1,y1) to (x2,y2). */
    void rotateAndScale(float x1, float y1, float x2, float y2);

    void resizeLeft(float delta);

    void resizeRight(float delta);

    void resizeTop(float delta);

    void resizeBottom(float delta);
}
