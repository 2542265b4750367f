// Stand-in for the maker's graffiti library (com.ox.graffiti, not served): a HorizontalScrollView that reports its scroll position.
package com.ox.graffiti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class IndicativeHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollXListener {
        void onScrollX(int scrollX, boolean fromUser);
    }

    private OnScrollXListener listener;
    private boolean touching;

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollXListener(OnScrollXListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollX(l, touching);
        }
    }
}
