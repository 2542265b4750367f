/*
 * Shows each MixerMode as a centred, padded text row, pink when its position matches the selected
 * one and dark grey otherwise; a tap or setSelected moves the highlight.
 */
package com.melbera.camera.ui.image.mixer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.camera.app.BaseListAdapter;

/** The blend modes by name, the selected one highlighted. */
public class MixerModeAdapter extends BaseListAdapter<MixerMode> {
    /**
     * -1 matches no position, so nothing is highlighted until a selection is made.
     */
    private int selected = -1;

    public void onItemSelected(int position, View view) {
        setSelected(position);
    }

    /**
     * Finds a mode by its number through MixerMode.equals, so any instance with that number
     * matches; -1 when absent.
     */
    public int indexOf(MixerMode mode) {
        return items.indexOf(mode);
    }

    public void setSelected(int position) {
        selected = position;
        // Rebinds every row so the previously highlighted one loses its colour too.
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        // 12 dp in pixels, truncated toward zero: 24 at density 2.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(items.get(position).getName());
        view.setTextColor(position == selected ? Color.rgb(255, 64, 156) : Color.DKGRAY);
    }
}
