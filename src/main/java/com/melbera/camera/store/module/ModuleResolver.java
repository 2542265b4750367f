package com.melbera.camera.store.module;

/**
 * The store screens' catalogue (effect and template stores), fetched from
 * "<server>/store/catalog.json" in the same tree shape as {@link StoreModuleManager}'s.
 */
public class ModuleResolver extends ModuleTree {
    private static final ModuleResolver INSTANCE = new ModuleResolver();

    private ModuleResolver() {
        super("store/catalog.json");
    }

    public static ModuleResolver getInstance() {
        return INSTANCE;
    }
}
