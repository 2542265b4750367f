package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The top strip of the sticker settings panel; shown and hidden with it.
 */
public class StickerSettingTopView extends LinearLayout {

    public StickerSettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
