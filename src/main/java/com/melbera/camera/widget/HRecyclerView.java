package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal RecyclerView (it sets its own horizontal LinearLayoutManager) with optional spacing
 * between items and an offset at its edges.
 */
public class HRecyclerView extends RecyclerView {
    private int itemSpacing;
    private boolean spacingAtEdges;
    private int edgeOffset;
    private boolean offsetBothEdges;

    public HRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                int last = state.getItemCount() - 1;
                outRect.left = position == 0 ? (spacingAtEdges ? itemSpacing : 0) + edgeOffset : itemSpacing;
                if (position == last) {
                    outRect.right = (spacingAtEdges ? itemSpacing : 0) + (offsetBothEdges ? edgeOffset : 0);
                }
            }
        });
    }

    /**
     * Space in px between items; with atEdges also before the first and after the last item.
     */
    public void setItemSpacing(int spacing, boolean atEdges) {
        this.itemSpacing = spacing;
        this.spacingAtEdges = atEdges;
        invalidateItemDecorations();
    }

    /**
     * Shifts the first item by offset px (negative pulls it left); with bothEdges the last item's
     * end gets the same offset.
     */
    public void setEdgeOffset(int offset, boolean bothEdges) {
        this.edgeOffset = offset;
        this.offsetBothEdges = bothEdges;
        invalidateItemDecorations();
    }

    /** Jumps to position without scrolling animation; -1 stays where it is. */
    public void setSelectionNoAni(int position) {
        if (position >= 0) {
            scrollToPosition(position);
        }
    }
}
