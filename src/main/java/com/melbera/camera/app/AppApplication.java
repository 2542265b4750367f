package com.melbera.camera.app;

import android.app.Application;

import com.ox.component.AppContextHolder;
import com.melbera.camera.store.module.StoreModuleManager;

/**
 * The application: holds the app Context for the whole tree and starts the online store load, so
 * the splash and entrance screens find the data (or get their listener called) when they open.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.init(this);
        StoreModuleManager.getInstance().loadData();
    }
}
