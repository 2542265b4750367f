/*
 * Lays out one horizontal row whose weight sum is the column count and gives each bean a StoreItem
 * cell weighted span. Existing cells are reused by index, new ones are added only when there are
 * more beans than cells, and leftover cells are hidden rather than removed.
 */
package com.melbera.camera.store.view.item;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;

import java.util.Collections;

/**
 * One grid row of columns equal columns holding StoreItems: the beans of a StoreItemGroup, or
 * the single bean of an EntranceStoreItem. Columns past the last bean stay empty.
 */
public class StoreItemContainer extends LinearLayout {
    private final GoodsClickListener listener;

    public StoreItemContainer(Activity activity, int columns, GoodsClickListener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        // With columns 4 and span 2, each cell gets half the width.
        setWeightSum(columns);
    }

    /** Each bean takes span columns. */
    public void bind(EntranceItem item, int span) {
        Iterable<StoreOnlineBean> beans = item instanceof StoreItemGroup ? ((StoreItemGroup) item).getBeans()
                : Collections.singletonList(((EntranceStoreItem) item).getBean());
        int index = 0;
        for (StoreOnlineBean bean : beans) {
            // Reuse assumes every child is a StoreItem, which holds because only bind adds
            // children.
            StoreItem cell = index < getChildCount() ? (StoreItem) getChildAt(index) : null;
            if (cell == null) {
                cell = new StoreItem(getContext());
                addView(cell);
            }
            // Width 0 with a weight makes the width come from the weight alone.
            cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
            cell.setVisibility(VISIBLE);
            // index is the column within this row and is passed as the position.
            cell.bind(bean, item.getType(), listener, index);
            index++;
        }
        // GONE cells stay as children, ready for the next bind with more beans.
        for (; index < getChildCount(); index++) {
            getChildAt(index).setVisibility(View.GONE);
        }
    }
}
