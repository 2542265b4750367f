/*
 * Lists the downloaded filter packs (store type 1) in a plain ListView with delete buttons.
 * onCreate registers with the StoreModuleManager singleton and starts a load when there is no
 * online bean yet, then fills the list at once. Each onStoreDataChanged rebuilds the shared
 * filters list from findDownloaded(1). A delete removes the pack's resource and rebuilds the list.
 * onDestroy unregisters the listener.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.adapter.FilterCategoryAdapter;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.ArrayList;
import java.util.List;

/** "My filters": the downloaded filter packs of the store, each with a delete button. */
public class MyFilterActivity extends Activity implements PackageStateHelper.OnStoreLoadListener {

    public interface OnDeleteListener {
        void onDelete(FilterCategoryBean bean);
    }

    /**
     * One list object is shared with the adapter and refilled in place on every refresh.
     */
    private final List<FilterCategoryBean> filters = new ArrayList<>();
    private FilterCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new FilterCategoryAdapter(this, filters, new OnDeleteListener() {
            @Override
            public void onDelete(FilterCategoryBean bean) {
                ResourcePathController.getInstance().removeResource(bean.getPkgName());
                // Rebuilds the list straight after removal, without waiting for a manager
                // callback.
                onStoreDataChanged(false);
            }
        }, true);
        list.setAdapter(adapter);
        setContentView(list);
        // Registered before loadData, so the result of that load is delivered here.
        StoreModuleManager.getInstance().registerListener(this);
        if (StoreModuleManager.getInstance().getOnlineBean() == null) {
            StoreModuleManager.getInstance().loadData();
        }
        // Shows the already downloaded packs immediately.
        onStoreDataChanged(false);
    }

    @Override
    public void onStoreDataChanged(boolean loadOnline) {
        filters.clear();
        for (StoreOnlineBean bean : StoreModuleManager.getInstance().findDownloaded(1)) {
            // The icon is the banner when there is one. Otherwise it is the first entry of the
            // '#'-separated preview string, so 'a.jpg#b.jpg' gives 'a.jpg'.
            String icon = !TextUtils.isEmpty(bean.getBanner()) ? bean.getBanner() : bean.getPreview().split("#")[0];
            // The stored package name is what the delete callback passes to removeResource.
            filters.add(new FilterCategoryBean(bean.getName(), 0, icon, bean.getPkgName()));
        }
        adapter.setFilters(filters);
    }

    @Override
    protected void onDestroy() {
        StoreModuleManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}
