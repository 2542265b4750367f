// Stand-in for the maker's utility library (com.ox.component): a RelativeLayout whose touch feedback is a dimmed pressed state.
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {
    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
