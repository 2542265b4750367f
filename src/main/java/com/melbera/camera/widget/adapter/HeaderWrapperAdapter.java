/*
 * Presents one list made of header views, then the wrapped adapter's items, then footer views.
 * Header and footer positions get negative view types that encode their index, so
 * onCreateViewHolder can fetch the view back from the type alone. Rows of the wrapped adapter keep
 * its own view types and get positions shifted down by the header count. Adding a header or footer
 * refreshes the whole list.
 */
package com.melbera.camera.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header views above and footer views below its items. A full refresh of the
 * wrapped adapter is passed on; holder attach calls reach it for its own rows.
 */
public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i has type -1000 - i and footer i has type -2000 - i. For the ranges not to mix,
     * wrapped types must stay above -1000 and there must be fewer than 1000 headers.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public HeaderWrapperAdapter(RecyclerView.Adapter adapter) {
        this.inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        // Example: with 2 headers and 5 wrapped items, position 8 gives innerPosition 6, footer
        // index 1 and type -2001.
        return TYPE_FOOTER - (innerPosition - inner.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footers are tested first because every footer type is also at or below TYPE_HEADER.
        if (viewType <= TYPE_FOOTER) {
            return new FixedViewHolder(footers.get(TYPE_FOOTER - viewType));
        } else if (viewType <= TYPE_HEADER) {
            return new FixedViewHolder(headers.get(TYPE_HEADER - viewType));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixedViewHolder)) {
            // Header and footer views are shown as given and need no binding.
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
