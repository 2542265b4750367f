/*
 * Lays out one child view per adapter item in a single row and scrolls it sideways by touch.
 * setAdapter registers a data observer, and both setAdapter and each data change call fillViews.
 * fillViews rebuilds every child from the adapter and requests a new layout. onLayout places the
 * children side by side, shifted left by the scroll offset. onTouchEvent turns a move past the
 * touch slop into a drag that changes the offset, and reports the scroll state to the listener. An
 * up event with no drag becomes an item click on the child under the finger.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's views out in one row and scrolls sideways; a tap on an item
 * reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter;
    private OnScrollStateChangedListener scrollListener;
    /**
     * Pixels scrolled from the start; onTouchEvent keeps it between 0 and the content width minus
     * the view width.
     */
    private int offset;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Rebuilds every child whenever the adapter reports a change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from rebuilding this list. The offset is
        // reset because the new content may be narrower.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        offset = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollListener = listener;
    }

    /**
     * No views are recycled: each item's view is created anew with a null convertView, and all old
     * children are removed first. Children without layout params get wrap-content width and
     * match-parent height.
     */
    private void fillViews() {
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A child without a positive width is measured unconstrained, so it takes its natural
            // width; this applies to MATCH_PARENT as well. Height is exact when given, and
            // otherwise at most the list's height.
            int w = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            child.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres each child vertically: a 100 px tall list and a 60 px child give a top of
            // 20.
            int top = (b - t - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the rest of the gesture coming to this view.
                downX = lastX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    notifyScroll(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (dragging) {
                    // Moving the finger left makes lastX - x positive, so the offset grows and
                    // later items come into view. Example: content 900 px and view 400 px give a
                    // maximum of 500; offset 480 plus a 50 px move is clamped to 500.
                    int max = Math.max(0, contentWidth() - getWidth());
                    offset = Math.max(0, Math.min(max, offset + (int) (lastX - x)));
                    requestLayout();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    notifyScroll(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    notifyScroll(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                } else {
                    // Child left and right edges already include the scroll offset, so the touch x
                    // compares directly. The child index equals the adapter position because
                    // fillViews adds one child per item in order.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyScroll(OnScrollStateChangedListener.ScrollState state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
    }

    /**
     * No item is ever selected, so there is no selected view and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
