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
        setColors(Color.DKGRAY, Color.rgb(255, 64, 129));
        setChecked(false);
    }

    private int mIcon;
    private int mSelectedIcon = -1;
    private boolean mIconSet;

    public void setChecked(boolean checked) {
        setSelected(checked);
        if (mIconSet) {
            setIcon(mIcon, mSelectedIcon);
        }
    }

    /** icon above the label; selectedIcon (or -1 for the same) while selected. */
    public void setIcon(int icon, int selectedIcon) {
        mIcon = icon;
        mSelectedIcon = selectedIcon;
        mIconSet = true;
        setCompoundDrawablesWithIntrinsicBounds(0, isSelected() && selectedIcon != -1 ? selectedIcon : icon, 0, 0);
    }

    public void setColors(int color, int selectedColor) {
        setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selectedColor, color}));
    }
}
