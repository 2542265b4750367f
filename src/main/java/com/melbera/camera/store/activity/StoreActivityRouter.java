package com.melbera.camera.store.activity;

import android.util.SparseArray;

/**
 * Which screen receives a store package of a type once it is opened (e.g. an editor that sent
 * the user to the store); without one the gallery opens.
 */
public class StoreActivityRouter {
    private static final StoreActivityRouter INSTANCE = new StoreActivityRouter();
    private final SparseArray<Class<?>> targets = new SparseArray<>();

    public static StoreActivityRouter getInstance() {
        return INSTANCE;
    }

    public void setActivityClass(int storeType, Class<?> target) {
        targets.put(storeType, target);
    }

    /** Null when no screen waits for this type. */
    public Class<?> getActivityClass(int storeType) {
        return targets.get(storeType);
    }
}
