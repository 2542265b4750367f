package com.melbera.camera.store.module;

/**
 * Reloads the store trees when they were never loaded or the last load is older than
 * {@link #MAX_AGE_MS}. Called each time the main page resumes.
 */
public class StoreRefresher {
    static final long MAX_AGE_MS = 30 * 60 * 1000L;
    private static final StoreRefresher INSTANCE = new StoreRefresher();

    public static StoreRefresher getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        long now = System.currentTimeMillis();
        for (ModuleTree tree : new ModuleTree[]{StoreModuleManager.getInstance(), ModuleResolver.getInstance()}) {
            if (tree.getOnlineBean() == null || now - tree.getLoadTime() > MAX_AGE_MS) {
                tree.loadData();
            }
        }
    }
}
