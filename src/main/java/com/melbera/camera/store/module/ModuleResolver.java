package com.melbera.camera.store.module;

/**
 * The store screens' catalogue (effect and template stores): the store's module tree, fetched from
 * "<server>/store/modules.json" as {@link StoreModuleManager}'s is.
 */
public class ModuleResolver extends ModuleTree {
    private static final ModuleResolver INSTANCE = new ModuleResolver();

    private ModuleResolver() {
        super("store/modules.json");
    }

    public static ModuleResolver getInstance() {
        return INSTANCE;
    }
}
