/*
 * Shows a horizontal row of equal-width text labels built from an Options list and tracks which
 * one is selected. A tap on a label, or a call to select from code, first asks the
 * OnSelectedListener, which may refuse the change; only an accepted choice updates the stored
 * index and recolours the labels.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of labelled steps, one of them selected (e.g. the one-key retouch strengths). */
public class CustomSeekButton extends LinearLayout {
    public interface OnSelectedListener {
        /** touch: chosen by the user; returning false refuses the choice. */
        boolean onSelected(boolean touch, int which);
    }

    /**
     * Collects the labels in order; a label's position in this list becomes its index in select
     * and getCurSelectIndex.
     */
    public static class Options {
        private final List<String> items = new ArrayList<>();

        public Options addItem(String label) {
            items.add(label);
            return this;
        }
    }

    private int curSelectIndex = -1;
    private OnSelectedListener selectedListener;

    public CustomSeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Old labels are removed first, and each new label gets width 0 with weight 1, so the row is
     * split evenly among them.
     */
    public void setOptions(Options options) {
        removeAllViews();
        for (int i = 0; i < options.items.size(); i++) {
            final int which = i;
            TextView item = new TextView(getContext());
            item.setText(options.items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(which, true);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * With no listener every choice is accepted. The accepted label turns pink and all the others
     * grey.
     */
    public void select(int which, boolean touch) {
        if (selectedListener != null && !selectedListener.onSelected(touch, which)) {
            return;
        }
        curSelectIndex = which;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == which ? Color.rgb(255, 64, 156) : Color.GRAY);
        }
    }

    public void setSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    public int getCurSelectIndex() {
        return curSelectIndex;
    }
}
