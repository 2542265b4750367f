/*
 * Holds store pages in a swipeable pager and forwards lifecycle and data calls to them by integer
 * page id. addPage appends a page and records its id and index in two maps, so indices follow
 * insertion order, then tells the adapter built over the same list to refresh. Broadcast methods
 * walk every page in list order, while startFirstPage reaches only the first non-null entry.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.store.adapter.StorePageAdapter;
import com.melbera.camera.ui.gallery.GalleryViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreContentView extends GalleryViewPager {

    /**
     * Public and mutable; pages is the list handed to StorePageAdapter, and the two maps must stay
     * in step with it.
     */
    public ArrayList<IStorePage> pages;
    public HashMap<Integer, Integer> idToIndex;
    public HashMap<Integer, Integer> indexToId;

    private StorePageAdapter pageAdapter;


    public StoreContentView(Context context) {
        this(context, null);
    }

    public StoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        pages = new ArrayList<>();
        idToIndex = new HashMap<>();
        indexToId = new HashMap<>();

        pageAdapter = new StorePageAdapter(pages);
        setAdapter(pageAdapter);
    }

    /**
     * Adding the same id again points idToIndex at the new entry while the earlier page and its
     * indexToId entry remain.
     */
    public void addPage(int pageId, IStorePage page) {
        pages.add(page);
        idToIndex.put(pageId, pages.size() - 1);
        indexToId.put(pages.size() - 1, pageId);
        pageAdapter.notifyDataSetChanged();
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Unboxing the lookup throws NullPointerException for an id never added; the same holds for
     * the other id-based methods here except stopPage, which onPause calls before any page may
     * exist. Every page is notified: the chosen one gets onSelected, the rest
     * onUnselected.
     */
    public void selectPage(int rootId) {
        final int len = pages.size();

        final int index = idToIndex.get(rootId);
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            if (index == i) {
                setCurrentItem(i, true);
                page.onSelected();
            } else {
                page.onUnselected();
            }
        }
    }

    public void stopPage(int rootId) {
        final int len = pages.size();
        // An unknown id gives -1, which matches no index, so no page is stopped.
        final int index = idToIndex.containsKey(rootId) ? idToIndex.get(rootId) : -1;
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            if (index == i) {
                if (page != null) {
                    page.onStop();
                }
                break;
            }
        }
    }

    /**
     * Only the first non-null page gets onFirstStart; the rest are not started here.
     */
    public void startFirstPage() {
        final int len = pages.size();
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            if (page != null) {
                page.onFirstStart();
                break;
            }
        }
    }

    /**
     * Null entries are skipped by this and the other single-page methods below.
     */
    public void startPage(int rootId) {
        final int index = idToIndex.get(rootId);
        IStorePage page = pages.get(index);
        if (page != null) {
            page.onStart();
        }
    }

    public void updatePageData(int rootId, String source, int size, boolean forceRefresh) {
        int index = idToIndex.get(rootId);
        IStorePage page = pages.get(index);
        if (page != null) {
            page.updateData(source, size, forceRefresh);
        }
    }

    public void refreshPage(int rootId) {
        int index = idToIndex.get(rootId);
        IStorePage page = pages.get(index);
        if (page != null) {
            page.refresh();
        }
    }

    public void hidePage(int rootId) {
        int index = idToIndex.get(rootId);
        IStorePage page = pages.get(index);
        if (page != null) {
            page.onHide();
        }
    }

    /**
     * Every page receives the update, in list order.
     */
    public void updateAllPagesSource(String source, boolean isReCategory) {
        final int len = pages.size();
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            page.updateSource(source, isReCategory);
        }
    }

    public void updateAllPagesFlag(String flag, boolean isReCategory) {
        final int len = pages.size();
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            page.updateFlag(flag, isReCategory);
        }
    }

    /**
     * Returns the list position recorded by addPage.
     */
    public int getIndexForId(int rootId) {
        return idToIndex.get(rootId);
    }

    public void refreshAllPages() {
        final int len = pages.size();
        for (int i = 0; i < len; i++) {
            IStorePage page = pages.get(i);
            page.reload();
        }
    }
}
