/*
 * Shows a plain text list of every type 2 child row of the catalogue root's modules whose type
 * matches getModuleType, or of all modules when it returns 0. A parallel list of module and row
 * pairs lets a tap at position n open StoreMoreActivity with that pair's ids and the entrance
 * extras of the launching intent. onCreate registers with ModuleResolver, asks it to load, and
 * fills the list at once from the data already there; each onStoreDataChanged rebuilds it, and
 * onDestroy unregisters.
 */
package com.melbera.camera.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.melbera.camera.store.module.ModuleResolver;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of the screens' catalogue (ModuleResolver): the rows (type 2 children) of its top
 * modules of one type, by name; a tap opens the row's listing in StoreMoreActivity.
 */
abstract class CatalogStoreActivity extends PlainStoreActivity implements PackageStateHelper.OnStoreLoadListener {
    /**
     * Kept in the same order as the adapter, so index n names the same row in both;
     * onStoreDataChanged clears them together.
     */
    private final List<StoreOnlineBean[]> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The module type this store shows, 0 for all. */
    protected abstract int getModuleType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreOnlineBean[] row = rows.get(position);
                // row[0] is the module, row[1] the row under it.
                StoreMoreActivity.startForResultWithEntrance(CatalogStoreActivity.this, row[0].getId(), row[1].getId(),
                        getIntent().getIntExtra("extra_store_entrance", -1), getIntent().getStringExtra("EXTRA_MAIN_BTN_ENTRANCE"));
            }
        });
        ModuleResolver.getInstance().registerListener(this);
        ModuleResolver.getInstance().loadData();
        // The first fill does not wait for loading, so already loaded data shows at once; with no
        // root the list stays empty.
        onStoreDataChanged(false);
    }

    @Override
    public void onStoreDataChanged(boolean loadOnline) {
        rows.clear();
        adapter.clear();
        StoreOnlineBean root = ModuleResolver.getInstance().getOnlineBean();
        // A missing root counts as no modules.
        for (StoreOnlineBean module : root == null ? new ArrayList<StoreOnlineBean>() : root.getChildModules()) {
            if (getModuleType() == 0 || module.getType() == getModuleType()) {
                for (StoreOnlineBean row : module.getChildModules()) {
                    if (row.getType() == 2) {
                        rows.add(new StoreOnlineBean[]{module, row});
                        adapter.add(row.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        ModuleResolver.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}
