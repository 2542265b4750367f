package com.melbera.camera.store.activity;

/** The effect store (ModuleResolver's catalogue); started with extra_store_entrance. */
public class StoreActivity extends CatalogStoreActivity {

    @Override
    protected int getModuleType() {
        return 0;
    }
}
