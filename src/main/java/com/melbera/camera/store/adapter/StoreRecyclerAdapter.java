/*
 * Binds store entries to a RecyclerView through BaseListAdapter, which holds the data list. Every
 * row is a StoreItemContainer built with the column count and the click listener given at
 * construction, with side padding from the store padding dimension. onBindItemHolder passes each
 * entry and its span count to that container.
 */
package com.melbera.camera.store.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.R;
import com.melbera.camera.app.BaseListAdapter;
import com.melbera.camera.store.view.item.StoreCountItem;
import com.melbera.camera.store.view.item.StoreItemContainer;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;

import java.util.ArrayList;

public class StoreRecyclerAdapter extends BaseListAdapter<EntranceItem> {

	private Activity activity;
	private GoodsClickListener listener;
	private int columnCount;
	private int padding;

	public StoreRecyclerAdapter(Activity activity, ArrayList<EntranceItem> items, int columnCount, GoodsClickListener listener) {
		this.activity = activity;
		super.setData(items);
		this.listener = listener;
		this.columnCount = columnCount;
		// The dimension is truncated to whole pixels and applied to the left and right of every
		// row.
		this.padding = (int)activity.getResources().getDimension(R.dimen.store_padding);
	}

	public void setItems(ArrayList<EntranceItem> items) {
		super.setData(items);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		StoreItemContainer containerView = new StoreItemContainer(activity, this.columnCount, this.listener);
		containerView.setPadding(padding, 0, padding, 0);
		return new StoreItemViewHolder(containerView);
	}

	@Override
	protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
		EntranceItem item = getItems().get(position);
		// Entries other than StoreCountItem are bound with a span count of 1.
		int spanCount = 1;
		if (item instanceof StoreCountItem) {
			spanCount = ((StoreCountItem)item).getSpanCount();
		}
		((StoreItemContainer)holder.itemView).bind(item, spanCount);
	}


	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than entries.
		return position;
	}

	public class StoreItemViewHolder extends RecyclerView.ViewHolder {

		public StoreItemViewHolder(View itemView) {
			super(itemView);
		}
	}
}
