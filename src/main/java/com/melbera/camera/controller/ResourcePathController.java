package com.melbera.camera.controller;

import com.melbera.camera.store.module.StoreOnlineBean;
import com.ox.component.AppContextHolder;

import java.io.File;

/**
 * Where downloaded store packages live: one folder per package name under
 * "<files dir>/store/".
 */
public class ResourcePathController {
    private static final ResourcePathController INSTANCE = new ResourcePathController();

    public static ResourcePathController getInstance() {
        return INSTANCE;
    }

    public File getStoreDir() {
        return new File(AppContextHolder.getAppContext().getFilesDir(), "store");
    }

    public File getResourceDir(String pkgName) {
        return new File(getStoreDir(), pkgName);
    }

    /** The local file of a downloaded single-file package (its folder is made on demand). */
    public String getResourcePath(StoreOnlineBean bean) {
        File dir = getResourceDir(bean.getPkgName());
        dir.mkdirs();
        return new File(dir, "resource").getPath();
    }

    /** True when the package's folder exists and holds at least one file. */
    public boolean hasResource(String pkgName) {
        String[] files = getResourceDir(pkgName).list();
        return files != null && files.length > 0;
    }

    /** Deletes the package's folder and everything in it. */
    public void removeResource(String pkgName) {
        delete(getResourceDir(pkgName));
    }

    /** Deletes a file, or a folder and everything in it. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
