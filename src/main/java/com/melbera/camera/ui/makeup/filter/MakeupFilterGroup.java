/*
 * Chains a hue filter, a sticker overlay filter and, when enabled, an effect filter into one
 * GPUImage group, in that order, so the sticker is drawn over the hue-adjusted frame. The setters
 * forward the bitmap, hue, strength and corner vertices to the child filters.
 */
package com.melbera.camera.ui.makeup.filter;

import android.graphics.Bitmap;

import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageHueFilter;

public class MakeupFilterGroup extends FilterGroupBase {

    private StickerFilter stickerFilter;
    private EffectFilter effectFilter;
    private Bitmap bitmap;
    private float strength;
    private GPUImageHueFilter hueFilter = new GPUImageHueFilter();
    private float hue;

    public MakeupFilterGroup() {
        this.stickerFilter = new StickerFilter();

        effectFilter = new EffectFilter();

        addFilter(hueFilter);
        addFilter(this.stickerFilter);
        addFilter(effectFilter);
    }

    /**
     * When showEffect is false, effectFilter stays null and is never added, so the group holds
     * only the hue and sticker filters.
     */
    public MakeupFilterGroup(boolean showEffect) {
        this.stickerFilter = new StickerFilter();
        if (showEffect) {
            effectFilter = new EffectFilter();
        }

        addFilter(hueFilter);
        addFilter(this.stickerFilter);
        if (showEffect) {
            addFilter(effectFilter);
        }
    }

    /**
     * keepTexture goes to the sticker filter, which then leaves its previous texture in place when
     * a new bitmap is uploaded.
     */
    public MakeupFilterGroup(boolean showEffect, boolean keepTexture) {
        this.stickerFilter = new StickerFilter(keepTexture);
        if (showEffect) {
            effectFilter = new EffectFilter();
        }

        addFilter(hueFilter);
        addFilter(this.stickerFilter);
        if (showEffect) {
            addFilter(effectFilter);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        stickerFilter.setBitmap(bitmap);
    }

    public void setHue(float hue) {
        hueFilter.setHue(hue);
        this.hue = hue;
    }

    public void setStrength(float strength) {
        this.strength = strength;
        // Strength becomes the sticker's alpha uniform, which scales the whole sampled sticker
        // color, RGB included, on the next drawn frame.
        stickerFilter.setAlpha(strength);
    }

    public float getStrength() {
        return strength;
    }

    /**
     * Takes four corner points as eight floats; the sticker filter ignores arrays of any other
     * length.
     */
    public void updateVertices(float[] vertices) {
        stickerFilter.updateVertices(vertices);
    }

    /**
     * Declares no overrides, so it draws exactly as the base GPUImageFilter does.
     */
    public class EffectFilter extends GPUImageFilter {

    }

}
