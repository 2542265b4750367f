package com.melbera.camera.app;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses create and bind holders through
 * onCreateItemHolder / onBindItemHolder.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items = new ArrayList<>();
    private ExposureTracker exposureTracker;

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int position)
            throws PackageManager.NameNotFoundException;

    public List<T> getItems() {
        return items;
    }

    /** Shows data, kept as given (null means empty). */
    public void setData(List<T> data) {
        items = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** The tracker reports this adapter's items as they come into view. */
    public void setExposureTracker(ExposureTracker tracker) {
        exposureTracker = tracker;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            onBindItemHolder(holder, position);
        } catch (PackageManager.NameNotFoundException e) {
            // A module whose package is gone leaves its row as it was.
            Log.w("BaseListAdapter", "bind " + position + ": " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
