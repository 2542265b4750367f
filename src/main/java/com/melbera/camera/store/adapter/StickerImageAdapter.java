/*
 * Shows sticker previews from a StoreOnlineBean's URL list, with each cell a fixed-size ImageView
 * built in code. When fromPackage is set, the constructor looks up the Resources of the package
 * the bean names. getView then turns each URL into a path below the root URL and loads it from
 * those resources through StorePluginLoader. Without the package, or when fromPackage is off, the
 * URL goes to ImageLoader.
 */
package com.melbera.camera.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.melbera.camera.R;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.store.StorePluginLoader;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.List;

public class StickerImageAdapter extends ArrayAdapter  {
	
	private List<String> stickerUrls;
	private Activity activity;
	private int itemWidth;
	private int itemHeight;
	private boolean fromPackage;
	/**
	 * Stays null when fromPackage is false or the named package could not be found, and getView
	 * then falls back to ImageLoader.
	 */
	private Resources packageResources;
	/**
	 * Root URL without its query string. Its length decides how much of each sticker URL is cut
	 * off.
	 */
	private String rootUrl;

	public StickerImageAdapter(Activity context, StoreOnlineBean bean, int width, int height, boolean fromPackage) {
		super(context, 0, bean.getStickerUrls());
		this.activity = context;
		this.stickerUrls = bean.getStickerUrls();
		this.itemWidth = width;
		this.itemHeight = height;
		this.fromPackage = fromPackage;
		if (this.fromPackage) {
			this.rootUrl = StoreOnlineBean.removeQueryString(bean.getRootUrl());
			try {
				Context pkgContext = AppContextHolder.getAppContext().createPackageContext(bean.getPkgName(), Context.CONTEXT_IGNORE_SECURITY);
				this.packageResources = pkgContext.getResources();
			} catch (PackageManager.NameNotFoundException e) { 
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null) {
			item = new ImageView(this.activity);
			((ImageView)item).setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every cell gets the width and height passed to the constructor.
			item.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemHeight));
		}
		String stickerUrl = this.stickerUrls.get(position);
		ImageView imageView = (ImageView) item;
		// The placeholder goes in first so a recycled cell does not show the previous sticker
		// while the new one loads.
		imageView.setImageResource(R.drawable.default_image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (this.fromPackage && this.packageResources != null) {
			//加载对应贴纸
			stickerUrl = StoreOnlineBean.removeQueryString(stickerUrl).substring(this.rootUrl == null ? 0 : this.rootUrl.length() + 1);
			StorePluginLoader.with(this.packageResources).load(stickerUrl).into(imageView);
		} else {
			ImageLoader.display(stickerUrl, R.drawable.default_image, imageView);
		}
		return item;
	}

	@Override
	public boolean isEmpty() {
		return this.stickerUrls == null || this.stickerUrls.size() == 0;
	}

	public int getCount() {
		return this.stickerUrls != null ? this.stickerUrls.size() : 0;
	}

	public Object getItem(int position) {
		return this.getUrl(position);
	}

	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	/**
	 * Returns null for positions past the end of the list.
	 */
	public String getUrl(int position) {
		return position < this.stickerUrls.size() ? this.stickerUrls.get(position) : null;
	}


	public void release() {
	}
}
