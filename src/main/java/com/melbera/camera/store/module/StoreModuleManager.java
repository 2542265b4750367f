package com.melbera.camera.store.module;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The main page's online module tree, fetched from "<server>/store/modules.json". The root's
 * children are the top modules: content modules (1 filter, 3 sticker, 4 background, 5 template,
 * 6 gif) whose type-2 children are rows of items, plus the banner (100), recommend (101, items in
 * "recommends") and hot-feature (102, type-7 items with an "action") modules.
 */
public class StoreModuleManager extends ModuleTree {
    public static final int TYPE_BANNER = 100;
    public static final int TYPE_RECOMMEND = 101;
    public static final int TYPE_HOT_FEATURE = 102;

    private static volatile String serverUrl = System.getProperty("store.server", "http://localhost:8080");
    private static final StoreModuleManager INSTANCE = new StoreModuleManager();

    private StoreModuleManager() {
        super("store/modules.json");
    }

    public static StoreModuleManager getInstance() {
        return INSTANCE;
    }

    /** Base URL of the store server, without a trailing '/'. */
    public static String getServerUrl() {
        return serverUrl;
    }

    /** Points the app at another server; the trees loaded from the old one are dropped. */
    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        INSTANCE.clear();
        ModuleResolver.getInstance().clear();
    }

    /**
     * Connects to url (http(s), or file: e.g. for a local copy of the store); an HTTP answer
     * other than 200 is an IOException.
     */
    public static URLConnection connect(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " " + url);
        }
        return connection;
    }

    /** True when the bean's package has been downloaded into the app's store folder. */
    public static boolean isDownloaded(StoreOnlineBean bean) {
        return bean != null && PackageStateHelper.isDownloaded(bean.getPkgName());
    }

    /** The content modules in order; empty before the first load. */
    public List<StoreOnlineBean> getModules() {
        List<StoreOnlineBean> modules = new ArrayList<>();
        StoreOnlineBean root = getOnlineBean();
        if (root != null && root.getChildModules() != null) {
            for (StoreOnlineBean module : root.getChildModules()) {
                if (module.getType() < TYPE_BANNER) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    public StoreOnlineBean getBannerModule() {
        return getTopModule(TYPE_BANNER);
    }

    public StoreOnlineBean getRecommendModule() {
        return getTopModule(TYPE_RECOMMEND);
    }

    public StoreOnlineBean getHotFeatureModule() {
        return getTopModule(TYPE_HOT_FEATURE);
    }

    private StoreOnlineBean getTopModule(int type) {
        StoreOnlineBean root = getOnlineBean();
        if (root != null && root.getChildModules() != null) {
            for (StoreOnlineBean module : root.getChildModules()) {
                if (module.getType() == type) {
                    return module;
                }
            }
        }
        return null;
    }

    /** The web address a link module opens (its "action"), or null when it has none. */
    public String getUrl(StoreOnlineBean bean) {
        String action = bean == null ? null : bean.getAction();
        return action != null && action.contains("://") ? action : null;
    }
}
