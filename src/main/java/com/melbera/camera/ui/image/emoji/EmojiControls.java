/*
 * Groups the calls a layer canvas takes for its selected layer: painting switches (brush on or
 * off, width circle, source view, stroke width, mode and style), four colour adjustment values
 * with push, pop and clear, stroke undo, three resets and a sticker-settings listener.
 */
package com.melbera.camera.ui.image.emoji;

import com.melbera.camera.ui.stash.container.module.ContainerItem;

/**
 * What the editing bars ask of a layer canvas about its selected layer.
 */
public interface EmojiControls {
    ContainerItem getCurrentBean();

    void setCanPaint(boolean paint);

    void setDrawPaintWidthCircle(boolean mode);

    void setShowSrc(boolean showSrc);

    void setStrokeWidth(int strokeWidth);

    void setPaintMode(int mode);

    void setPaintStyle(int style);

    void setAdjustBrightness(float val);

    void setAdjustSaturation(float val);

    void setAdjustContrast(float val);

    void setAdjustAlpha(float val);

    void pushAdjust();

    void popAdjust();

    void clearAdjust();

    void undoStroke();

    void resetStrokes();

    void resetEdit();

    void resetAll();

    void setStickerEditSettingListener(CanvasEditEmojiView.StickerSettingListener listener);
}
