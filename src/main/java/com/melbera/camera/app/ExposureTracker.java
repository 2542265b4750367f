package com.melbera.camera.app;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports each adapter item once when it becomes visible in the RecyclerView. The list is checked
 * whenever it scrolls (RecyclerView also reports a scroll of 0 after each layout); new data lets
 * every item be reported again.
 */
public class ExposureTracker {

    public interface ExposureListener {
        default void onItemExposure(RecyclerView recyclerView, View itemView, int position, long id) {
        }

        /** A tap on an item of the list. */
        default void onItemClick(RecyclerView recyclerView, View itemView, int position, long id) {
        }
    }

    private final RecyclerView recyclerView;
    private final Set<Integer> exposed = new HashSet<>();
    private ExposureListener listener;

    /** adapter is the one whose items are reported; it calls reset() when its data changes. */
    public ExposureTracker(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reset();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkVisibleItems();
            }
        });
        final GestureDetector tapDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (listener != null && tapDetector.onTouchEvent(e)) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(rv, child, position, rv.getChildItemId(child));
                    }
                }
                return false;
            }
        });
    }

    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }

    private void reset() {
        exposed.clear();
    }

    private void checkVisibleItems() {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            // Positions are those of the list's own adapter, which may wrap the tracked one.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && isShown(child) && exposed.add(position)) {
                listener.onItemExposure(recyclerView, child, position, holder.getItemId());
            }
        }
    }

    private boolean isShown(View child) {
        return child.getVisibility() == View.VISIBLE && child.getBottom() > 0
                && child.getTop() < recyclerView.getHeight();
    }
}
