/*
 * A RecyclerView adapter for the horizontal list inside one store-module row, showing a store tile
 * for each EntranceStoreItem and an ad view for each AdItemBean. Tile size, label flag and page
 * type come from the constructor, and the item mode from setItemMode. All of these are read when
 * holders are created or bound, so they must be set before the first layout. Every bound view gets
 * the same left and right padding.
 */
package com.melbera.camera.ui.entrance;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.app.BaseListAdapter;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceItemAdView;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;
import com.melbera.camera.ui.entrance.view.GoodsItem;

public class GoodsAdapter extends BaseListAdapter<EntranceItem> {
	private GoodsClickListener listener;
	private int itemWidth;
	private int itemHeight;
	private boolean showLabel;
	/**
	 * Both paddings are converted to pixels once, when the class loads.
	 */
	private static final int leftPadding = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 24);
	private static final int rightPadding = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 12);
	private int sourceType;
	private int itemMode;

	public GoodsAdapter(GoodsClickListener listener, int width, int height, boolean showLabel, int pageType) {
		this.listener = listener;
		this.itemHeight = height;
		this.itemWidth = width;
		this.showLabel = showLabel;
		this.sourceType = pageType;
	}

	/**
	 * Read only in onCreateItemHolder, so holders created before this call keep the old value,
	 * which starts at 0.
	 */
	public void setItemMode(int perspective) {
		this.itemMode = perspective;
	}

	// View types: 1 store item, 2 ad item
	@Override
	protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == 1) {
			// Store tiles and ads get the same width, height, label flag and item mode, so both
			// kinds line up in the row.
			GoodsItem goodsItem = new GoodsItem(parent.getContext(), itemWidth, itemHeight, 0, listener, showLabel, itemMode);
			holder = new GoodsViewHolder(goodsItem);
		} else if(viewType == 2) {
			EntranceItemAdView ad = new EntranceItemAdView(parent.getContext());
			ad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ad.setLayout(itemWidth, itemHeight, showLabel, this.itemMode);
			holder = new GoodsViewHolder(ad);
		}
		return holder;
	}

	@Override
	protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
		final EntranceItem entrance = getItems().get(position);
		View item = holder.itemView;
		int type = getItemViewType(position);
		switch (type) {
			case 1:
				final EntranceStoreItem store = (EntranceStoreItem) entrance;
				((GoodsItem) item).bindItem(store.getBean(), position, sourceType);
				break;
			case 2:
				AdItemBean ad = (AdItemBean) entrance;
				((EntranceItemAdView) item).showAd(ad);
				break;
		}
		// Set after binding, so this padding replaces any padding the bind step left on the view.
		item.setPadding(leftPadding, 0, rightPadding, 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Items that are neither store nor ad items get type 0, which onCreateItemHolder does not
		// handle.
		int type = 0;
		final EntranceItem entrance = getItems().get(position);
		if (entrance instanceof EntranceStoreItem) {
			type = 1;
		} else if (entrance instanceof AdItemBean) {
			type = 2;
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class GoodsViewHolder extends RecyclerView.ViewHolder {

		public GoodsViewHolder(View itemView) {
			super(itemView);
		}

	}

}
