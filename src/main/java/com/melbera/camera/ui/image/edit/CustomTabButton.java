package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of a bottom bar: its label turns to the accent colour while checked.
 */
public class CustomTabButton extends TextView {

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        setTextColor(checked ? Color.rgb(255, 64, 129) : Color.DKGRAY);
    }
}
