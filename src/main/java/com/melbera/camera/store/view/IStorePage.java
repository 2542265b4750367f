package com.melbera.camera.store.view;

import android.view.View;

/** One page of a {@link StoreContentView}, told about its host's lifecycle and data. */
public interface IStorePage {
    /** The page's content view, added to the pager. */
    View getView();

    void onSelected();

    void onUnselected();

    void onStop();

    void onFirstStart();

    void onStart();

    /** Loads the page's items below the store node source, size pages of them. */
    void updateData(String source, int size, boolean forceRefresh);

    void refresh();

    void onHide();

    void updateSource(String source, boolean isReCategory);

    void updateFlag(String flag, boolean isReCategory);

    void reload();
}
