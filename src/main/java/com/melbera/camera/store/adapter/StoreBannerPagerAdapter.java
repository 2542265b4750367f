/*
 * Feeds a looping ViewPager of store banners and ad slots. updateCount turns the data size into a
 * large page count with a center position, and getRealPosition maps each pager position back to a
 * list index. instantiateItem then builds the page for that entry: a rounded image in a
 * FrameLayout for a StoreBannerItem, or a StoreBannerAdView in a FrameLayout for an AdItemBean.
 * destroyItem removes pages and keeps their ad views in scrapViews, from which getRecycledView
 * hands them to later ad pages. setItems swaps the list and makes the pager rebuild every page it
 * holds.
 */
package com.melbera.camera.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreBannerAdView;
import com.melbera.camera.store.view.item.StoreBannerItem;
import com.melbera.camera.ui.RoundSketchImageView;
import com.melbera.camera.ui.entrance.view.AdItemBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.superpro.commercialize.ad.AdIntentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreBannerPagerAdapter extends PagerAdapter {

	/**
	 * Ad views detached from destroyed pages, waiting to be taken back by getRecycledView.
	 */
	private CopyOnWriteArrayList<View> scrapViews = new CopyOnWriteArrayList<View>();
	private Context context;
	private List<EntranceItem> items;
	private int itemCount = 0;
	/**
	 * Size of items. itemCount and centerPosition are derived from it in updateCount.
	 */
	private int dataCount;
	/**
	 * Pager position that maps to list index 0. getCenterPosition exposes it so the pager can
	 * start in the middle.
	 */
	private int centerPosition = 0;
	private View.OnClickListener clickListener;
	/**
	 * Chooses the page margin and the banner style: square corners when shown from home, rounded
	 * corners elsewhere.
	 */
	private boolean fromHome;
	/**
	 * Handed to each ad view's loadAd call.
	 */
	private int requestCode;
	private boolean rebuildingPages;

	public StoreBannerPagerAdapter(Context context, List<EntranceItem> items, View.OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.dataCount = this.items.size();
		this.clickListener = clickListener;
		updateCount();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public float getPageWidth(int position) {
		//屏幕宽带需要其它计算
		float pagerMargin = fromHome ? this.context.getResources().getDimension(R.dimen.banner_margin_from_home) : this.context.getResources().getDimension(R.dimen.banner_margin_from_other);
		float adMargin = this.context.getResources().getDimension(R.dimen.other_banner_display_margin);
		// Fraction of the pager width one page takes: the screen width minus both margins on each
		// side, over the screen width. For example, a 1080 px screen with margins summing to 40 px
		// gives (1080 - 80) / 1080 ≈ 0.93, so part of the neighbouring page stays visible.
		return (DisplayUtils.getScreenWidth() - (pagerMargin + adMargin) * 2) / DisplayUtils.getScreenWidth() ;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is the view itself, which is why instantiateItem returns the container it added.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View item = (View) object;
		((ViewPager) container).removeView(item);
		// Only ad views go back to the cache, taken out of their container page. Banner pages
		// are dropped.
		View child = item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : null;
		if (child instanceof StoreBannerAdView) {
			((ViewGroup) item).removeView(child);
			this.scrapViews.add(child);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Many pager positions share one list entry, so the position is first reduced to a list
		// index.
		int realPosition = getRealPosition(position);
		ViewGroup frameLayout = null;
		EntranceItem storeItem = items.get(realPosition);
		//如果是Banner
		if (storeItem instanceof StoreBannerItem) {
			StoreOnlineBean bean = ((StoreBannerItem) storeItem).getBean();
			String banner = null;
			// A bean without its own banner borrows the first child module's banner. With no child
			// module, banner stays null.
			if (TextUtils.isEmpty(bean.getBanner())) {
				ArrayList<StoreOnlineBean> categories = bean.getChildModules();
				if (categories != null && categories.size() > 0) {
					StoreOnlineBean categoryBean = categories.get(0);
					if (categoryBean != null) {
						banner = categoryBean.getBanner();
					}
				}
			} else {
				banner = bean.getBanner();
			}
			RoundSketchImageView sketchImageView = new RoundSketchImageView(context);
			if (fromHome) {
				sketchImageView.setIsStoreBanner(false);
				sketchImageView.setRadius(0);
			} else {
				sketchImageView.setIsStoreBanner(true);
				sketchImageView.setRadius(container.getResources().getDimensionPixelSize(R.dimen.item_round_corner_radius));
			}
			sketchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Loads over the network only when the item carries data, a banner string exists and
			// the bean's type is not -1.
			if (storeItem.get() != null && !TextUtils.isEmpty(banner) && ((StoreOnlineBean)storeItem.get()).getType() != -1) {
				String url = StoreOnlineBean.removeQueryString(banner);
				// The .gif check runs on the URL without its query string, so parameters after the
				// name do not hide a GIF. GIFs are decoded by the view itself, and other images go
				// through ImageLoader.
				if (!TextUtils.isEmpty(url) && url.endsWith(".gif")) {
					sketchImageView.getOptions().setDecodeGifImage(true);
					sketchImageView.setBackgroundResource(R.drawable.default_image);
					sketchImageView.displayImage(banner);
				} else {
					sketchImageView.getOptions().setDecodeGifImage(false);
					ImageLoader.display(banner, R.drawable.default_image, sketchImageView);
				}
				//设置点击事件
				sketchImageView.setOnClickListener(this.clickListener);
			} else {
				if (!TextUtils.isEmpty(banner)) {
					// In this branch the last path segment of the banner is parsed as a drawable
					// resource id. A non-numeric segment makes parseInt throw
					// NumberFormatException.
					String[] tokens = banner.split("/");
					sketchImageView.setImageResource(Integer.parseInt(tokens[tokens.length-1]));
				}
				sketchImageView.setOnClickListener(this.clickListener);
			}
			// The entry is kept as the view's tag, where the shared click listener can read it
			// from the clicked view.
			sketchImageView.setTag(storeItem);
			//为什么要白FRameLyout???
			frameLayout = new FrameLayout(context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			frameLayout.addView(sketchImageView, layoutParams);
			((ViewPager) container).addView(frameLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

		//如果是广告
		} else if (storeItem instanceof AdItemBean) {
			AdItemBean adItem = (AdItemBean) storeItem;
			// Reuses a cached ad view when there is one. A new view gets the store default color
			// as its background.
			View oldView = this.getRecycledView(storeItem);
			StoreBannerAdView recycledView = null;
			if (oldView != null && oldView instanceof StoreBannerAdView) {
				recycledView = (StoreBannerAdView) oldView;
			} else {
				recycledView = new StoreBannerAdView(context);
				recycledView.setBackgroundColor(context.getResources().getColor(R.color.store_default_color));
			}
			// Without an intent no ad load starts, and a recycled view keeps whatever it showed
			// before.
			Intent intent = AdIntentFactory.createAdIntent(adItem.getAdCacheKey(), adItem.get());
			//为什么是requestCode
			if (intent != null) {
				recycledView.loadAd(intent, this.requestCode);
			}
			//必须要用一个Frame或者LInear来包装2
			FrameLayout adContainer = new FrameLayout(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			adContainer.addView(recycledView, params);
			((ViewPager) container).addView(adContainer, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The page is the container the pager holds, so isViewFromObject and destroyItem match it.
			frameLayout = adContainer;
		}
		return frameLayout;
	}

	/**
	 * 获取缓存的广告View一面每次都重新添加广告
	 * 没有匹配时取第一个缓存的View
	 */
	public View getRecycledView(EntranceItem storeItem) {
		// Returns the first cached view whose type fits the entry and removes it from the cache.
		// With an empty cache the bounds check below gives null.
		int index = 0;
		for (int i = 0; i < this.scrapViews.size(); i++) {
			View view = this.scrapViews.get(i);
			if (storeItem instanceof StoreBannerItem) {
				if (view instanceof ImageView) {
					index = i;
					break;
				}
			} else if (storeItem instanceof AdItemBean) {
				if (view instanceof StoreBannerAdView) {
					index = i;
					break;
				}
			}
		}
		return (index >= 0 && index < this.scrapViews.size()) ? this.scrapViews.remove(index) : null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to read back.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public int getItemPosition(Object object) {
		// While setItems notifies the pager, every call reports POSITION_NONE, so the pager rebuilds
		// the pages it holds. Later calls use the default answer.
		if (rebuildingPages) {
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public void setItems(List<EntranceItem> items) {
		this.items = items;
		this.dataCount = this.items.size();
		// Forces a rebuild of every held page during the notification below.
		rebuildingPages = true;
		updateCount();
		notifyDataSetChanged();
		rebuildingPages = false;
	}

	private void updateCount() {
		// One entry gives a single page and no looping. An empty list gives no pages.
		if (dataCount == 0) {
			this.centerPosition = 0;
			this.itemCount = 0;
		} else if (dataCount == 1) {
			this.centerPosition = 0;
			this.itemCount = 1;
		} else {
			// The page count grows by 1000 for every 20 entries. For example, 25 entries give (25
			// / 20 + 1) * 1000 = 2000 pages, with the center at 1000, which leaves room to scroll
			// far in either direction.
			this.itemCount = (this.dataCount / 20 + 1) * 1000;
			this.centerPosition = itemCount / 2;
		}
	}

	public int getCenterPosition() {
		return this.centerPosition;
	}

	/**
	 * 将ViewPager的位置映射到数据列表的下标,以中心位置为起点循环
	 */
	public int getRealPosition(int position) {
		// For example, with 3 entries and a center of 500, position 499 gives (499 - 500) % 3 =
		// -1, corrected to 2, and 502 gives 2 % 3 = 2. Stepping left from the center therefore
		// wraps to the last entry.
		int realPos = 0;
		if (dataCount == 0) {
			realPos = 0;
		} else if (position < this.centerPosition) {
			int pos = (position - this.centerPosition) % dataCount;
			if (pos < 0) {
				pos = pos + dataCount;
			}
			realPos = pos;
		} else {
			realPos = (position - this.centerPosition) % dataCount;
		}
		return realPos;
	}

	/**
	 * Set before pages are built so that new ad pages pass it to loadAd.
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * Read on every getPageWidth and instantiateItem call, so it affects only pages measured or
	 * built afterwards.
	 */
	public void setFromHome(boolean fromHome) {
		this.fromHome = fromHome;
	}
}
