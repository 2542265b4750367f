package com.melbera.camera.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that guides the user through a step on the entrance screen. refresh() redraws its
 * content when the screen comes back to the front.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context);
    }

    public void refresh() {
        if (getWindow() != null) {
            getWindow().getDecorView().invalidate();
        }
    }
}
