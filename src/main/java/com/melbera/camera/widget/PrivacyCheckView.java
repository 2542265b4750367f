/*
 * Shows the first-run privacy prompt and reports a click on its confirm button to a listener.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melbera.camera.R;

/**
 * The first-run privacy prompt: a text and a confirm button (R.id.privacy_confirm) whose click
 * goes to the listener.
 */
public class PrivacyCheckView extends LinearLayout {

    public interface PrivacyViewClickListener {
        void onConfirm();
    }

    private PrivacyViewClickListener listener;

    public PrivacyCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views exist only after inflation, so the click handler is attached here; the inflated
     * content must contain a view with this id. The listener is read at click time, so it may be
     * set before or after inflation, and a null listener makes the click do nothing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.privacy_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnPrivacyViewClickListener(PrivacyViewClickListener listener) {
        this.listener = listener;
    }
}
