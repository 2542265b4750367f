/*
 * Draws n dots in equal cells across its width and turns touches into a selected index, which it
 * reports as a 0..100 size. Calls to setSelectedIndex or setPaintSizeListener report
 * onBrushSizeChange. A finger reports onSliderDown, then onBrushProgressChange for each new dot,
 * then onSliderUp.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brush-size picker: a row of dots of growing size; touching one selects it. Index i of n gives
 * the size i * 100 / (n - 1).
 */
public class SliTab extends View {

    public interface SeekBarListener {
        /** The size was set (0..100). */
        void onBrushSizeChange(int size);

        /** A finger went down on the picker. */
        void onSliderDown();

        /** The finger left the picker. */
        void onSliderUp();

        /** The size changed under the finger (0..100). */
        void onBrushProgressChange(int size);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tabNumber = 5;
    private int selectedIndex;
    private SeekBarListener listener;

    public SliTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabNumber(int tabNumber) {
        // There are at least two dots, so getSize never divides by zero, and the current selection
        // is pulled inside the new range.
        this.tabNumber = Math.max(2, tabNumber);
        setSelectedIndex(Math.min(selectedIndex, this.tabNumber - 1));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.onBrushSizeChange(getSize());
        }
        invalidate();
    }

    public void setPaintSizeListener(SeekBarListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onBrushSizeChange(getSize());
        }
    }

    private int getSize() {
        // With 5 dots, indices 0..4 give 0, 25, 50, 75 and 100. Integer division rounds down, so
        // with 4 dots index 1 gives 33.
        return selectedIndex * 100 / (tabNumber - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picks the cell under the finger: with width 500 and 5 dots, x = 260 gives 2. Math.max(1,
        // width) stops a view that has not been laid out from dividing by zero, and the clamp puts
        // touches past either edge on the end dots.
        int index = (int) (event.getX() * tabNumber / Math.max(1, getWidth()));
        index = Math.max(0, Math.min(tabNumber - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onSliderDown();
                }
                // fall through: the touched dot is selected at once
            case MotionEvent.ACTION_MOVE:
                // A down always reports, even on the dot that is already selected; a move reports
                // only when it crosses into another dot.
                if (index != selectedIndex || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    selectedIndex = index;
                    if (listener != null) {
                        listener.onBrushProgressChange(getSize());
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSliderUp();
                }
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) tabNumber;
        float maxRadius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < tabNumber; i++) {
            paint.setColor(i == selectedIndex ? Color.rgb(255, 64, 129) : Color.GRAY);
            // Radii grow from 2/(n+1) of the half cell to the full half cell: with 5 dots, from
            // 1/3 up to 1.
            float radius = maxRadius * (i + 2) / (tabNumber + 1);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
