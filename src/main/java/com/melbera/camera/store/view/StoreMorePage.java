/*
 * A two-column RecyclerView grid of store items. updateData picks a registry: StoreModuleManager
 * if it knows the source id, otherwise ModuleResolver. It then finds a node (currentId if set,
 * else source) and fills the parallel lists datas and types. Those come either from the node's
 * direct children or from a recursive search for templates matching imageCount. shown is how many
 * of them the adapter exposes. It starts at a whole number of pages, and the scroll listener adds
 * pageSize each time the grid hits bottom. While attached to a window, the page is a download
 * listener, and every event posts a full refresh so item buttons show current progress.
 */
package com.melbera.camera.store.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.R;
import com.melbera.camera.store.callback.RefreshCallback;
import com.melbera.camera.store.download.PackageDownloadListener;
import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.store.view.item.StoreItem;
import com.melbera.camera.ui.entrance.view.EntranceItem;
import com.melbera.camera.ui.entrance.view.EntranceStoreItem;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of store items: the children of one store node, or every template below the source node
 * made for a given number of photos. Items come in pages of pageSize as the user scrolls. A tap
 * on an icon opens its detail, a tap on its button downloads or applies it. The page follows
 * download progress itself, so it never asks its host (the RefreshCallback) to reload.
 */
public class StoreMorePage extends RecyclerView implements IStorePage, PackageDownloadListener {
    private final GoodsClickListener listener;
    /**
     * Non-null selects the children mode; null selects the template search.
     */
    private final String currentId;
    /**
     * -1 in children mode, where it is never read.
     */
    private final int imageCount;
    private final int pageSize;
    private final List<EntranceItem> datas = new ArrayList<>();
    /**
     * types.get(i) is the store type of datas.get(i); both lists are filled and cleared together.
     */
    private final List<Integer> types = new ArrayList<>();
    private String source;
    /**
     * Number of items the adapter reports; kept between 0 and datas.size().
     */
    private int shown;

    public StoreMorePage(Activity activity, GoodsClickListener listener, RefreshCallback refreshCallback, int imageCount, int pageSize) {
        this(activity, listener, refreshCallback, null, imageCount, pageSize);
    }

    public StoreMorePage(Activity activity, GoodsClickListener listener, RefreshCallback refreshCallback, String currentId, int pageSize) {
        this(activity, listener, refreshCallback, currentId, -1, pageSize);
    }

    private StoreMorePage(Activity activity, GoodsClickListener listener, RefreshCallback refreshCallback, String currentId, int imageCount, int pageSize) {
        super(activity);
        this.listener = listener;
        this.currentId = currentId;
        this.imageCount = imageCount;
        this.pageSize = pageSize;
        int padding = getResources().getDimensionPixelSize(R.dimen.store_padding);
        setPadding(padding, padding, padding, padding);
        setClipToPadding(false);
        setLayoutManager(new GridLayoutManager(activity, 2));
        setAdapter(new ItemAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. Example with 25 items and
                // pageSize 10: shown goes 10, then 20, then 25, then stops.
                if (!canScrollVertically(1) && shown < datas.size()) {
                    shown = Math.min(datas.size(), shown + StoreMorePage.this.pageSize);
                    refresh();
                }
            }
        });
    }

    /** All items of the page, shown or not yet, as EntranceStoreItems. */
    public List<EntranceItem> getDatas() {
        return datas;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void updateData(String source, int size, boolean forceRefresh) {
        // An empty list always reloads. A filled list is kept only when the source is unchanged
        // and no refresh is forced.
        if (!forceRefresh && TextUtils.equals(source, this.source) && !datas.isEmpty()) {
            return;
        }
        this.source = source;
        datas.clear();
        types.clear();
        boolean online = StoreModuleManager.getInstance().findById(source) != null;
        // currentId replaces the node being looked up, but the registry is still chosen by whether
        // source is known online.
        StoreOnlineBean node = online ? StoreModuleManager.getInstance().findById(currentId != null ? currentId : source)
                : ModuleResolver.getInstance().findById(currentId != null ? currentId : source);
        List<StoreOnlineBean> beans = new ArrayList<>();
        // When the node is not found, beans stays empty and the grid shows nothing.
        if (node != null && currentId != null) {
            beans.addAll(node.getChildModules());
        } else if (node != null) {
            collectTemplates(node, beans);
        }
        for (StoreOnlineBean bean : beans) {
            datas.add(new EntranceStoreItem(bean));
            types.add(online ? StoreModuleManager.getInstance().getModuleType(bean) : ModuleResolver.getInstance().getModuleType(bean));
        }
        // Shows size pages, at least one. Example: size 2 with pageSize 10 and 35 items gives 20;
        // size 0 gives 10; 4 items gives 4.
        shown = Math.min(datas.size(), Math.max(1, size) * pageSize);
        refresh();
    }

    /** Items below node whose param is the wanted photo count. */
    private void collectTemplates(StoreOnlineBean node, List<StoreOnlineBean> out) {
        // A node counts when it has a package and its param equals the count as text, e.g.
        // imageCount 3 matches "3". Nodes without a package are not added, but their children are
        // still searched, depth first in child order.
        if (!TextUtils.isEmpty(node.getPkgName()) && String.valueOf(imageCount).equals(node.getParam())) {
            out.add(node);
        }
        for (StoreOnlineBean child : node.getChildModules()) {
            collectTemplates(child, out);
        }
    }

    @Override
    public void refresh() {
        // Rebinds every cell; used for data, paging and progress changes alike.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSelected() {
        refresh();
    }

    @Override
    public void onUnselected() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFirstStart() {
        refresh();
    }

    @Override
    public void onStart() {
        refresh();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void updateSource(String source, boolean isReCategory) {
        // A new source starts again at one page; isReCategory forces the reload even for the same
        // source.
        updateData(source, 1, isReCategory);
    }

    @Override
    public void updateFlag(String flag, boolean isReCategory) {
    }

    /** Reads the items again from the store data. */
    @Override
    public void reload() {
        // Uses the last source and goes back to the first page.
        updateData(source, 1, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening is tied to window attachment, so a detached page does no refreshes.
        ModuleUsageRecorder.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ModuleUsageRecorder.getInstance().removeListener(this);
    }

    /** Listens to every package; the page shows several. */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public void onProgress(String pkgName, int progress) {
        // Events may come off the UI thread, so the refresh is posted to the view. It rebinds all
        // items whatever pkgName is.
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onFailed(String pkgName) {
        // -1 only triggers the same refresh; onProgress does not read the value.
        onProgress(pkgName, -1);
    }

    private class ItemAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // shown, not datas.size(), is what limits the grid to the loaded pages.
            return shown;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One view type only: every cell is a StoreItem.
            View item = new StoreItem(parent.getContext());
            item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The cast holds because updateData only adds EntranceStoreItems. The position goes on
            // to the button tap.
            StoreOnlineBean bean = ((EntranceStoreItem) datas.get(position)).getBean();
            ((StoreItem) holder.itemView).bind(bean, types.get(position), listener, position);
        }
    }
}
