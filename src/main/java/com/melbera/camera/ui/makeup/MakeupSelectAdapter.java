/*
 * Adapter for a list of makeup choices where each row is an ItemMakeupSelectView filled from a
 * MakeupItem's bitmap, drawable resource or color, and at most one row is drawn as checked.
 * Selection is kept as a single index, and changing it rebinds every row.
 */
package com.melbera.camera.ui.makeup;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.app.BaseListAdapter;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.makeup.view.ItemMakeupSelectView;

import java.util.List;

public class MakeupSelectAdapter extends BaseListAdapter<MakeupItem> {

    /**
     * Index of the checked row; -1 means no row is checked, since no position equals it.
     */
    private int selectedIndex = -1;

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        ItemMakeupSelectView view = new ItemMakeupSelectView(parent.getContext());
        return new MakeupViewHolder(view);
    }

    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        ItemMakeupSelectView view = (ItemMakeupSelectView) holder.itemView;
        MakeupItem item = items.get(position);
        // The sources are tried in a fixed order: bitmap, then drawable id, then color, with -1
        // meaning "not set". An item that has several sources set shows only the first one. An
        // item with none of them set keeps whatever image the recycled view last showed.
        if (item.getBitmap() != null) {
            view.setSrcBitmap(item.getBitmap());
        } else if (item.getDrawableId() != -1) {
            // The position is stored on the view only in the drawable branch, so other branches
            // leave a stale tag from an earlier binding.
            view.setTag(position);
            view.setSrcBitmap(item.getDrawableId());
        } else if (item.getColor() != -1) {
            view.setSrcBitmapColor(item.getColor());
        }
        // Evaluated on every bind, so a recycled view cannot keep the checked state of the row it
        // showed before.
        view.setChecked(position == selectedIndex);
    }

    @Override
    public void setData(List<MakeupItem> items) {
        super.setData(items);
    }

    /**
     * A repeated index does not trigger a rebind. Any other value, including -1 to clear, redraws
     * the whole list.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a slot in the list rather than a particular
        // item.
        return position;
    }

    class MakeupViewHolder extends RecyclerView.ViewHolder {

        public MakeupViewHolder(View itemView) {
            super(itemView);
        }
    }
}
