package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.content.res.ColorStateList;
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

    /** icon above the label; selectedIcon (or -1 for the same) while selected. */
    public void setIcon(int icon, int selectedIcon) {
        setCompoundDrawablesWithIntrinsicBounds(0, isSelected() && selectedIcon != -1 ? selectedIcon : icon, 0, 0);
    }

    public void setColors(int color, int selectedColor) {
        setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selectedColor, color}));
    }
}
