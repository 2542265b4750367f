/*
 * A View that stores a ColorListener through setmOnColorListener; its click handler has an empty
 * body and ColorListener declares no methods.
 */
package com.melbera.camera.ui.makeup.lip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LipBerLayout extends View implements View.OnClickListener {

    ColorListener listener;

    public LipBerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LipBerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {

    }

    public interface ColorListener {

    }

    public void setmOnColorListener(ColorListener l) {
        listener = l;
    }

}
