package com.melbera.camera.ui.image.mixer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.camera.app.ExposureTracker;

import java.util.List;

/** The blend modes by name, the selected one highlighted; taps go to the ExposureTracker. */
public class MixerModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List items;
    private ExposureTracker tracker;
    private int selected = -1;

    public void setItems(List items) {
        this.items = items;
        if (tracker != null) {
            tracker.reset();
        }
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    public void setTracker(ExposureTracker tracker) {
        this.tracker = tracker;
    }

    public void onItemSelected(int position, View view) {
        setSelected(position);
    }

    public int indexOf(MixerMode mode) {
        return items == null ? -1 : items.indexOf(mode);
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(((MixerMode) items.get(position)).getName());
        view.setTextColor(position == selected ? Color.rgb(255, 64, 156) : Color.DKGRAY);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
