package com.melbera.camera.store.activity;

/**
 * Which screen receives a store package of a type once it is opened (e.g. an editor that sent
 * the user to the store); without one the gallery opens. No screen of the app registers for a
 * type, so the gallery always opens.
 */
public class StoreActivityRouter {
    private static final StoreActivityRouter INSTANCE = new StoreActivityRouter();

    public static StoreActivityRouter getInstance() {
        return INSTANCE;
    }

    /** Null when no screen waits for this type. */
    public Class<?> getActivityClass(int storeType) {
        return null;
    }
}
