package com.melbera.camera.store.activity;

/** The template store; started with extra_store_entrance and EXTRA_MAIN_BTN_ENTRANCE. */
public class TemplateStoreActivity extends CatalogStoreActivity {

    @Override
    protected int getModuleType() {
        return 5;
    }
}
