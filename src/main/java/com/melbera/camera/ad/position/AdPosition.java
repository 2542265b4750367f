package com.melbera.camera.ad.position;

/**
 * The format of an ad slot in a list: an icon-sized ad, a banner, or a full native card.
 */
public class AdPosition {
    public static final int STYLE_NATIVE = 0;
    public static final int STYLE_ICON = 1;
    public static final int STYLE_BANNER = 2;

    private final int style;

    public AdPosition(int style) {
        this.style = style;
    }

    public boolean isIcon() {
        return style == STYLE_ICON;
    }

    public boolean isBanner() {
        return style == STYLE_BANNER;
    }
}
