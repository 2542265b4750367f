/*
 * Lists the downloaded background packs (store type 4) in a plain ListView. onCreate registers
 * with the StoreModuleManager singleton and starts a data load when the manager has no online bean
 * yet. It then fills the list at once. Each onStoreDataChanged rebuilds the shared categories list
 * from findDownloaded(4). Deleting a row removes that pack's resource and rebuilds the list
 * directly. The listener is unregistered in onDestroy.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.store.adapter.BackgroundCategoryAdapter;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "My backgrounds": the downloaded background packs of the store (type 4, the icon is the
 * pack's first file), each with a delete button.
 */
public class MyBackgroundActivity extends Activity implements PackageStateHelper.OnStoreLoadListener {

    /**
     * Handed to the adapter, which reports the row whose delete button was pressed.
     */
    public interface OnDeleteListener {
        void onDelete(BackgroundCategoryBean bean);
    }

    /**
     * The same list object is given to the adapter and is cleared and refilled in place on each
     * refresh.
     */
    private final List<BackgroundCategoryBean> categories = new ArrayList<>();
    private BackgroundCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new BackgroundCategoryAdapter(this, categories, new OnDeleteListener() {
            @Override
            public void onDelete(BackgroundCategoryBean bean) {
                ResourcePathController.getInstance().removeResource(bean.getPkgName());
                // Rebuilds the list right after the pack's resource is removed, without waiting
                // for a manager callback.
                onStoreDataChanged(false);
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        // Registering before loadData means a load that finishes later still reaches this screen.
        StoreModuleManager.getInstance().registerListener(this);
        if (StoreModuleManager.getInstance().getOnlineBean() == null) {
            StoreModuleManager.getInstance().loadData();
        }
        // Fills the list from what is already downloaded, without waiting for any load.
        onStoreDataChanged(false);
    }

    @Override
    public void onStoreDataChanged(boolean loadOnline) {
        categories.clear();
        for (StoreOnlineBean bean : StoreModuleManager.getInstance().findDownloaded(4)) {
            File[] files = ResourcePathController.getInstance().getResourceDir(bean.getPkgName()).listFiles();
            // Files compare by path name, so the icon is the first file in name order. Of 01.jpg
            // and 02.jpg, for example, 01.jpg becomes the icon.
            Arrays.sort(files);
            // The package name stored here is what onDelete later passes to removeResource.
            categories.add(new BackgroundCategoryBean(bean.getName(), 4, 0, 0, files[0].getPath(), bean.getPkgName()));
        }
        adapter.setCategories(categories);
    }

    @Override
    protected void onDestroy() {
        StoreModuleManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}
