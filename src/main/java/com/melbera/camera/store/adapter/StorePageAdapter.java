/*
 * Adapts a list of IStorePage objects to a ViewPager. Each page's own view is added to the
 * container when the pager asks for it and removed when the page is dropped. The view itself is
 * the page key.
 */
package com.melbera.camera.store.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.store.view.IStorePage;

import java.util.ArrayList;

/** Shows each store page's view as a pager page. */
public class StorePageAdapter extends PagerAdapter {
    /**
     * Holds the caller's list itself, so changes to it show after notifyDataSetChanged.
     */
    private final ArrayList<IStorePage> pages;

    public StorePageAdapter(ArrayList<IStorePage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getView();
        container.addView(view);
        // Returning the view makes it the key that isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
