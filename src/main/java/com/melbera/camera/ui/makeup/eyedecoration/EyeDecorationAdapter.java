/*
 * Adapter for the horizontal eye-decoration bar, binding each StoreOnlineBean to an inflated
 * EyeDecorationBarItemView. It tracks the selected position and a weak handle on the view last
 * shown as selected. setSelected either rebinds the whole list or, when given the clicked view,
 * swaps the selection marks directly on the old and new views.
 */
package com.melbera.camera.ui.makeup.eyedecoration;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.R;
import com.melbera.camera.app.BaseListAdapter;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.lang.ref.WeakReference;

public class EyeDecorationAdapter extends BaseListAdapter<StoreOnlineBean> {

    private int selectedIndex = -1;
    private boolean enlargeSelected;

    /**
     * Weak, so the adapter does not keep a detached row alive. It can point at a view that has
     * since been recycled to another position.
     */
    private WeakReference<View> selectedView;

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.eye_decoration_bar_item, null);
        return new EyeDecorationViewHolder(v);
    }

    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
        EyeDecorationViewHolder decorationHolder = (EyeDecorationViewHolder) holder;
        StoreOnlineBean bean = getItems().get(position);
        ((EyeDecorationBarItemView) decorationHolder.itemView).bind(bean, position == selectedIndex);
        if (position == selectedIndex) {
            // Every bind of the selected position refreshes the handle, so it follows the view
            // that currently shows that row.
            selectedView = new WeakReference<>(decorationHolder.itemView);
            if (enlargeSelected) {
                decorationHolder.itemView.setScaleX(1.1f);
                decorationHolder.itemView.setScaleY(1.1f);
            }
        } else {
            if (enlargeSelected) {
                decorationHolder.itemView.setScaleX(1f);
                decorationHolder.itemView.setScaleY(1f);
            }
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Without a view, the new state is applied by a full rebind, which also updates the handle in
     * onBindItemHolder. With a view, only the two affected rows change, and the old row's scale is
     * reset to 1. Example: with row 2 selected, setSelected(5, v) unmarks the view held for row 2
     * and then marks v.
     */
    public void setSelected(int position, View view) {
        // Selecting the current position again does nothing, so a second tap does not toggle it
        // off.
        if (position != selectedIndex) {
            selectedIndex = position;
            if (view == null) {
                notifyDataSetChanged();
            } else {
                if (selectedView != null && selectedView.get() != null) {
                    ((EyeDecorationBarItemView) selectedView.get()).setSel(false);
                    selectedView.get().setScaleX(1f);
                    selectedView.get().setScaleY(1f);
                }
                // Marked after the unmark: a recycled view can be both the old and the new row.
                ((EyeDecorationBarItemView) view).setSel(true);
                // Keeps the handle pointing at the newly marked view for the next direct swap.
                selectedView = new WeakReference<>(view);
            }
        }
    }

    /**
     * Read by the bar view to tell whether a clicked row was already selected.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }


    private class EyeDecorationViewHolder extends RecyclerView.ViewHolder {

        public EyeDecorationViewHolder(View itemView) {
            super(itemView);
        }
    }
}
