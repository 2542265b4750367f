/*
 * A RecyclerView adapter that builds the entrance page's vertical list, one row per EntranceItem,
 * picking a view type from each item's class. Store-module rows each hold a horizontal list driven
 * by their own GoodsAdapter, fed with the module's child modules plus any ads. The other rows are
 * a gif banner, a full-width ad, a permission prompt and a blank spacer. Row slide-in animations
 * run only for rows attached while the list is scrolling, which setRecyclerView must enable by
 * registering the scroll listener. setLoading(true) sends the next gif bind through a 50 ms
 * delayed rebind.
 */
package com.melbera.camera.ui.entrance;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;
import com.melbera.camera.app.BaseListAdapter;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreGifItem;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceAdView;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.entrance.view.EntranceTextItem;
import com.melbera.camera.ui.entrance.view.EntranceValueItem;
import com.melbera.camera.ui.entrance.view.GifItemBean;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.widget.HRecyclerView;
import com.melbera.camera.widget.animator.ListItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class EntranceAdapter extends BaseListAdapter<EntranceItem> {
	/**
	 * Starting offset for every slide-in, in pixels, worked out once from the application context
	 * when the class loads.
	 */
	public static final int slideOffset = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 140);
	private boolean animateItems = true;
	/**
	 * Cleared by setLoading(true). The next gif or ad bind sets it back to true, so only one bind
	 * takes the loading path.
	 */
	private boolean notLoading = true;
	private GoodsClickListener listener;
	private ScrollStateListener scrollListener;
	/**
	 * Positions from rangeStart to rangeEnd, inclusive, are never animated; both start at 0.
	 */
	private int rangeStart = 0;
	private int rangeEnd = 0;
	private RecyclerView recyclerView;
	/**
	 * Read on every bind. Each row is made invisible while this is true, and it starts true.
	 */
	private boolean hidden = true;
	private int pageType;

	public EntranceAdapter(GoodsClickListener listener, int pageType) {
		this.listener = listener;
		this.pageType = pageType;
		// Created here, but it only sees scroll events once setRecyclerView adds it to a list.
		this.scrollListener = new ScrollStateListener();
	}

	public void setLoading(boolean loading) {
		notLoading = !loading;
	}

	public void setAnimateItems(boolean animateItems) {
		this.animateItems = animateItems;
	}

	// View types: 7 spacer, 8 gif, 9 ad, 10 permission prompt, anything else a store module row
	@Override
	protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case 9: {
				EntranceAdView adView = EntranceAdView.create(null);
				adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				int margin = DisplayUtils.dpToPx(24);
				adView.setMargins(margin, margin, 0, 0, margin);
				holder = new AdViewHolder(adView);
			}
				break;
			case 8: {
				StoreGifItem gifItem = new StoreGifItem(parent.getContext(), listener);
				holder = new GifViewHolder(gifItem);
			}
				break;
			case 10: {
				// Uses the stored RecyclerView's context, so setRecyclerView must be called before
				// a permission row is created.
				ViewGroup group = (ViewGroup) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.permission_flow_item_layout, null);
				holder = new PermissionViewHolder(group);
				break;
			}
			case 7: {
				FrameLayout placeholder = new FrameLayout(parent.getContext());
				// The 1x1 child gives the spacer a base height that the bottom padding set in
				// onBindItemHolder extends.
				placeholder.addView(new View(parent.getContext()), 1, 1);
				holder = new PlaceholderViewHolder(placeholder);
			}
				break;
			default: {
				// The column count is taken back out of the view type from getItemViewType: type 2
				// gives 2, type 5 (2 plus the special offset) gives 2, and types 3 and 6 give 0,
				// which is mapped to 3.
				int columnNum = viewType % 3;
				if (columnNum == 0) {
					columnNum = 3;
				}
				int[] size = getItemSize(columnNum);
				ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_list_item, parent, false);
				// Types above 3 come only from special store items, so the flag passed on to
				// GoodsAdapter as showLabel is true just for those rows.
				holder = new ModuleViewHolder(group, size[0], size[1], viewType > 3, columnNum);
			}
				break;
		}
		return holder;
	}

	@Override
	protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position) throws PackageManager.NameNotFoundException {
		int type = getItemViewType(position);
		final EntranceItem entrance = getItems().get(position);
		// Applied before the switch so the hidden flag covers every view type. The gif loading
		// path can then override it.
		holder.itemView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

		switch (type) {
			case 8: {
				GifViewHolder gifHolder = (GifViewHolder) holder;
				// Loading path: the row stays invisible, and 50 ms later the gif is bound straight
				// into the list's child at index 1, or the whole list is refreshed if that child
				// is not a StoreGifItem or item 0 is not a GifItemBean.
				if (!notLoading) {
					holder.itemView.setVisibility(View.INVISIBLE);
					ThreadPool.runOnUiThreadDelayed(new Runnable() {
						@Override
						public void run() {

							if (getItems().size() > 0) {
								EntranceItem gif = getItems().get(0);
								// Child index 1 counts attached views, not adapter positions, so
								// it assumes the gif row is the second child on screen.
								if (recyclerView != null && recyclerView.getChildCount() > 1) {
									View v = recyclerView.getChildAt(1);
									v.setVisibility(View.VISIBLE);
									if (v instanceof StoreGifItem && gif instanceof GifItemBean) {
										((StoreGifItem)v).bind((GifItemBean) gif, pageType);
										((StoreGifItem) v).play();
									} else {
										notifyDataSetChanged();
									}
								} else {
									notifyDataSetChanged();
								}
							}
						}
					}, 50);
					// Reset right away, not inside the runnable, so binds made during the 50 ms
					// delay take the normal path.
					notLoading = true;
				} else {
					gifHolder.gifItem.bind((GifItemBean) entrance, pageType);
				}
			}
				break;
			case 9: {
				AdViewHolder adHolder = (AdViewHolder) holder;
				adHolder.bindAd((AdItemBean) entrance);
				// Ads also end the loading state, so a later gif bind is not delayed.
				if (!notLoading) {
					notLoading = true;
				}
			}
				break;
			case 10: {
				EntranceTextItem item = (EntranceTextItem) entrance;
				PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
				permissionViewHolder.contentText.setText(item.getLabel());
				// The code value rides on the button's tag and is handed to listener.onTabSelected
				// when the button is clicked.
				permissionViewHolder.allowButton.setTag(item.getCodeValue());
				permissionViewHolder.itemView.setOnClickListener(null);
				// page type 0 is the main page
				if (pageType == 0) {
					// Code value 2 reports the float prompt; any other value reports the storage
					// prompt.
					EventTracker.trackEvent("permission_mainpage", item.getCodeValue() == 2 ? "float_flow_show" : "storage_flow_show", String.valueOf(true));
				}
			}
			break;
			case 7: {
				EntranceValueItem value = (EntranceValueItem) entrance;
				// With the 1-pixel child, a bottom padding of value minus 1 brings the spacer's
				// height to value; for example, value 40 gives 39 px of padding plus 1 px.
				holder.itemView.setPadding(0, 0, 0, value.getValue() - 1);
			}
				break;
			default: {
				ModuleViewHolder moduleHolder = (ModuleViewHolder) holder;
				GoodsAdapter goodsAdapter = (GoodsAdapter) moduleHolder.innerList.getAdapter();
				StoreOnlineBean module = (StoreOnlineBean) entrance.get();
				// Here 8 is the item's own type from EntranceItem.getType(), not the adapter view
				// type, and it gets the backgrounds title.
				if (entrance.getType() == 8) {
					moduleHolder.titleName.setText(String.format("%s Backgrounds", module.getName()));
				} else {
					moduleHolder.titleName.setText(module.getName());
				}

				// The inner adapter is given a fresh child list on every bind, because the holder
				// and its GoodsAdapter are reused across modules.
				goodsAdapter.setData(buildChildItems(entrance));
				// The click handler reads the module from the tag instead of capturing it, so the
				// listener stays correct when the holder is rebound.
				moduleHolder.titleMore.setTag(module);
				moduleHolder.titleMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							StoreOnlineBean bean = (StoreOnlineBean) v.getTag();
							listener.onItemClicked(bean, getStoreType(bean));
						}
					}
				});
				// store types: 1 filter, 4 background, 5 template
				if (pageType == 0) {
					if (getStoreType(module) == 1) {
						EventTracker.reportShow("filter__" + module.getName());
						EventTracker.reportClick("filter__" + module.getName());
					} else if (getStoreType(module) == 4) {
						EventTracker.reportShow("background__" + module.getName());
						EventTracker.reportClick("background__" + module.getName());
					} else if (getStoreType(module) == 5) {
						EventTracker.trackEvent("page_main", "template_show", module.getName());
					}
				} else if (pageType == 1) {
					if (getStoreType(module) == 1) {
						EventTracker.reportSelect("filter__" + module.getName());
						EventTracker.reportClick("filter__" + module.getName());
					} else if (getStoreType(module) == 4) {
						EventTracker.reportBackground("background__" + module.getName());
						EventTracker.reportClick("background__" + module.getName());
					} else if (getStoreType(module) == 5) {
						EventTracker.reportTemplate("template__" + module.getName());
						EventTracker.reportClick("template__" + module.getName());
					}
				}
			}
				break;
		}
	}

	/**
	 * Builds the horizontal list for one module: each child module wrapped as an
	 * EntranceStoreItem, then ads inserted at their column positions. It returns an empty list
	 * when there are no children and no ads.
	 */
	private List<EntranceItem> buildChildItems(EntranceItem item) {
		List<EntranceItem> items = new ArrayList<>();
		StoreOnlineBean data = (StoreOnlineBean) item.get();
		if (data.getChildModules() != null) {
			for (StoreOnlineBean child : data.getChildModules()) {
				items.add(new EntranceStoreItem(child));
			}
		}
		if (item instanceof EntranceStoreItem) {
			List<AdItemBean> adItems = ((EntranceStoreItem) item).getAdItems();
			if (adItems != null) {
				for (int i = 0; i < adItems.size(); i++) {
					AdItemBean ad = adItems.get(i);
					if (ad.hasAd()) {
						// The ad goes in at index getColumnNum(). That index must not exceed the
						// count of items already in the list, or ArrayList.add throws.
						items.add(ad.getColumnNum(), ad);
					} else {
						// Ads with no content are removed from the list that getAdItems returned,
						// and i is stepped back so the next element, now at the same index, is
						// still visited.
						adItems.remove(i);
						i--;
					}
				}
			}
		}
		return items;
	}

	/**
	 * Runs the entry effect for a newly attached row: modules slide in, unshown ads and permission
	 * rows slide up from slideOffset, and gifs start playing. Spacers do nothing.
	 */
	private void animateItem(RecyclerView.ViewHolder holder) {
		if (animateItems) {
			int adapterPosition = holder.getAdapterPosition();
			// Position 0 and the protected range are skipped. For example, with a range of 2 to 5,
			// rows 1, 6 and above animate and rows 2 through 5 do not.
			if (adapterPosition <= getItemCount() && adapterPosition != 0 && (adapterPosition < rangeStart || adapterPosition > rangeEnd)) {
				if (holder instanceof PlaceholderViewHolder) {
					return;
				} else if (holder instanceof ModuleViewHolder) {
					animateModuleHolder((ModuleViewHolder) holder);
				} else if (holder instanceof AdViewHolder) {
					// The slide-in runs only when shouldAnimate() returns true. bindAd must have
					// run first, since shouldAnimate reads adItem.
					if (((AdViewHolder) holder).shouldAnimate()) {
						ViewCompat.setTranslationY(holder.itemView, slideOffset);
						holder.itemView.animate().translationY(0.0f).setDuration(400).start();
					}
				} else if (holder instanceof GifViewHolder) {
					((GifViewHolder) holder).gifItem.play();
				} else if (holder instanceof PermissionViewHolder) {
					ViewCompat.setTranslationY(holder.itemView, slideOffset);
					holder.itemView.animate().translationY(0.0f).setDuration(400).start();
				}
			}
		}
	}

	private void animateModuleHolder(ModuleViewHolder holder) {
		ViewCompat.setTranslationY(holder.titleName, slideOffset);
		ViewCompat.setTranslationY(holder.titleMore, slideOffset);
		ViewCompat.setTranslationY(holder.innerList, slideOffset);
		holder.titleName.animate().translationY(0.0f).setDuration(400).start();
		holder.titleMore.animate().translationY(0.0f).setDuration(400).start();
		holder.innerList.animate().translationY(0.0f).setDuration(400).setStartDelay(80).start();
	}

	/**
	 * Runs the same slide-in as animateModuleHolder on any view tree that holds the three module
	 * ids. It does nothing if the root or any of those views is missing.
	 */
	public void animateHeader(ViewGroup root) {
		if (root != null) {
			View list = root.findViewById(R.id.list_view);
			View name = root.findViewById(R.id.title_name);
			View more = root.findViewById(R.id.title_more);
			if (list != null && name != null && more != null) {
				ViewCompat.setTranslationY(name, slideOffset);
				ViewCompat.setTranslationY(more, slideOffset);
				ViewCompat.setTranslationY(list, slideOffset);
				name.animate().translationY(0.0f).setDuration(400).start();
				more.animate().translationY(0.0f).setDuration(400).start();
				list.animate().translationY(0.0f).setDuration(400).setStartDelay(80).start();
			}
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Rows attached by layout or data changes while idle are not
		// animated, only those revealed by scrolling.
		if (scrollListener.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
			animateItem(holder);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Store rows encode their column count, plus 3 when special, so a special two-item module
		// is type 5 and a plain three-item one is type 3; items of any other class fall to 0.
		int type = 0;
		final EntranceItem entrance = getItems().get(position);
		if (entrance instanceof GifItemBean) {
			type = 8;
		} else if (entrance instanceof EntranceStoreItem) {
			type += ((EntranceStoreItem) entrance).getCount();
			if (((EntranceStoreItem) entrance).isSpecialType()) {
				type += 3;
			}
		} else if (entrance instanceof EntranceValueItem) {
			type = 7;
		} else if (entrance instanceof AdItemBean) {
			type = 9;
		} else if (entrance instanceof EntranceTextItem) {
			type = 10;
		}
		return type;
	}

	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	/**
	 * Must run before rows are created and before scrolling, since it both stores the list and
	 * starts scroll-state tracking.
	 */
	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(scrollListener);
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the tile width and height in pixels for 1, 2 or 3 columns; any other count leaves
	 * both at 0.
	 */
	private int[] getItemSize(int count) {
		int[] size = new int[2];
		if (count == 1) {
			size[0] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 209);
			size[1] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 148);
		} else if (count == 2) {
			size[0] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 168);
			size[1] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 168);
		} else if (count == 3) {
			size[0] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 110);
			size[1] = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 110);
		}
		return size;
	}

	public int getStoreType(StoreOnlineBean module) {
		return StoreModuleManager.getInstance().getModuleType(module);
	}

	@Override
	public void setData(List<EntranceItem> data) {
		// Hands the base class a new ArrayList, so later changes to the caller's list do not
		// change the adapter's list.
		super.setData(new ArrayList<EntranceItem>(data));
	}

	/**
	 * Hides the tip and title views, leaving only the content text and the allow button.
	 */
	public class PermissionViewHolder extends RecyclerView.ViewHolder {

		TextView contentText;
		View allowButton;

		public PermissionViewHolder(View itemView) {
			super(itemView);
			TextView title = itemView.findViewById(R.id.tv_tip);
			TextView subTitle = itemView.findViewById(R.id.tv_title);
			TextUtil.hide(title, subTitle);
			contentText = itemView.findViewById(R.id.tv_content);
			allowButton = itemView.findViewById(R.id.tv_allow);

			allowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTabSelected((Integer) v.getTag());
				}
			});

		}
	}

	private class ScrollStateListener extends RecyclerView.OnScrollListener {

		/**
		 * Starts at 0, which equals SCROLL_STATE_IDLE, so no row animates until the first scroll
		 * begins.
		 */
		private int scrollState;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			scrollState = newState;
		}

	}

	public class GifViewHolder extends RecyclerView.ViewHolder {

		StoreGifItem gifItem;

		public GifViewHolder(View itemView) {
			super(itemView);
			gifItem = (StoreGifItem) itemView;
		}

	}

	public class AdViewHolder extends RecyclerView.ViewHolder {

		AdItemBean adItem;

		public AdViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Stores the ad for shouldAnimate. An empty ad clears the row's views, and a real one is
		 * capped to a 220 dp cover before binding.
		 */
		public void bindAd(AdItemBean ad) {
			adItem = ad;
			if (!ad.hasAd()) {
				((ViewGroup) itemView).removeAllViews();
			} else if (itemView instanceof EntranceAdView) {
				ad.setNeedLimitAdHeight(true);
				ad.setMaxCoverHeight(DisplayUtils.dpToPx(220));
				((EntranceAdView) itemView).bind(ad);
			}
		}

		/**
		 * Calling this before bindAd would dereference a null adItem.
		 */
		public boolean shouldAnimate() {
			return !adItem.isIsShowed();
		}

	}

	public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * Each holder makes its own GoodsAdapter, passing on the outer listener and pageType, and sets
	 * the title spacing for its column count.
	 */
	public class ModuleViewHolder extends RecyclerView.ViewHolder {

		HRecyclerView innerList;
		TextView titleName;
		TextView titleMore;

		public ModuleViewHolder(View itemView, int width, int height, boolean showProgress, int columnCount) {
			super(itemView);
			this.innerList = itemView.findViewById(R.id.list_view);
			titleName = itemView.findViewById(R.id.title_name);
			titleMore = itemView.findViewById(R.id.title_more);
			GoodsAdapter adapter = new GoodsAdapter(listener, width, height, showProgress, pageType);
			innerList.setAdapter(adapter);
			innerList.setItemAnimator(new ListItemAnimator());
			adapter.getItemId(columnCount);
			// A negative 24 dp edge offset on the inner list.
			int leftOffset = DisplayUtils.dpToPx(itemView.getContext(), -24);
			innerList.setEdgeOffset(leftOffset, false);
			View titleLayout = itemView.findViewById(R.id.title_layout);
			RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
			// Only the title's bottom margin changes with the column count (19, 20 or 24 dp); all
			// three counts use the same 18 dp item mode.
			if (columnCount == 1) {
				titleLp.bottomMargin = DisplayUtils.dpToPx(itemView.getContext(), 19);
				adapter.setItemMode(DisplayUtils.dpToPx(itemView.getContext(), 18));
			} else if (columnCount == 2) {
				titleLp.bottomMargin = DisplayUtils.dpToPx(itemView.getContext(), 20);
				adapter.setItemMode(DisplayUtils.dpToPx(itemView.getContext(), 18));
			} else if (columnCount == 3) {
				titleLp.bottomMargin = DisplayUtils.dpToPx(itemView.getContext(), 24);
				adapter.setItemMode(DisplayUtils.dpToPx(itemView.getContext(), 18));
			}
			TextUtil.show(titleName, titleMore);
		}

	}

}
