package com.melbera.camera.store.module;


import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module tree fetched as JSON from "<server>/<path>", with lookups by id and listeners told on
 * the main thread when a load ends. Base of {@link StoreModuleManager} and {@link ModuleResolver}.
 */
public abstract class ModuleTree {
    private final String path;
    private volatile StoreOnlineBean root;
    /** The JSON root was parsed from, to tell a changed tree from the same one served again. */
    private String rootJson;
    private volatile boolean loading;
    private volatile long loadTime;
    private final List<PackageStateHelper.OnStoreLoadListener> listeners = new CopyOnWriteArrayList<>();

    ModuleTree(String path) {
        this.path = path;
    }

    /**
     * Fetches the tree in the background. Listeners get true when new data was stored, false
     * when the load failed or brought the tree already held. A call while a load runs does nothing.
     */
    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        final String url = StoreModuleManager.getServerUrl() + "/" + path;
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                StoreOnlineBean loaded = null;
                String text = null;
                try {
                    text = fetch(url);
                    loaded = StoreOnlineBean.fromJson(new JSONObject(text));
                } catch (Exception e) {
                    Logger.e("ModuleTree", "store load failed: " + url + " " + e);
                }
                final StoreOnlineBean result = loaded;
                final String json = text;
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(StoreModuleManager.getServerUrl() + "/" + path)) {
                            return; // answer of a server the app no longer uses
                        }
                        boolean changed = result != null && !json.equals(rootJson);
                        if (changed) {
                            root = result;
                            rootJson = json;
                        }
                        if (result != null) {
                            loadTime = System.currentTimeMillis();
                        }
                        loading = false;
                        for (PackageStateHelper.OnStoreLoadListener listener : listeners) {
                            listener.onStoreDataChanged(changed);
                        }
                    }
                });
            }
        });
    }

    /** Reads the whole body at url. */
    public static String fetch(String url) throws Exception {
        InputStream in = StoreModuleManager.connect(url).getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void registerListener(PackageStateHelper.OnStoreLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(PackageStateHelper.OnStoreLoadListener listener) {
        listeners.remove(listener);
    }

    /** When the last successful load ended (System.currentTimeMillis()), 0 if none did. */
    public long getLoadTime() {
        return loadTime;
    }

    /** Forgets the tree and any load in flight. */
    void clear() {
        root = null;
        rootJson = null;
        loadTime = 0;
        loading = false;
    }

    /** The root of the tree, or null before the first successful load. */
    public StoreOnlineBean getOnlineBean() {
        return root;
    }

    public StoreOnlineBean findById(String id) {
        if (id == null) {
            return null;
        }
        StoreOnlineBean probe = new StoreOnlineBean();
        List<StoreOnlineBean> path = pathTo(probe, id);
        return path == null ? null : path.get(path.size() - 1);
    }

    public StoreOnlineBean getParent(StoreOnlineBean bean) {
        List<StoreOnlineBean> path = bean == null ? null : pathTo(bean, bean.getId());
        return path == null || path.size() < 2 ? null : path.get(path.size() - 2);
    }

    /**
     * The category of a bean: its own type or the nearest ancestor's among 1 filter, 3 sticker,
     * 4 background, 5 template, 6 gif, 7 action. 0 when the bean is not in this tree.
     */
    public int getModuleType(StoreOnlineBean bean) {
        List<StoreOnlineBean> path = bean == null ? null : pathTo(bean, bean.getId());
        if (path != null) {
            for (int i = path.size() - 1; i >= 0; i--) {
                int type = path.get(i).getType();
                if (type >= 1 && type <= 7 && type != 2) {
                    return type;
                }
            }
        }
        return 0;
    }

    /** The downloaded items of one category (see getModuleType), in tree order. */
    public List<StoreOnlineBean> findDownloaded(int moduleType) {
        List<StoreOnlineBean> out = new ArrayList<>();
        StoreOnlineBean top = root;
        if (top != null) {
            collectDownloaded(top, moduleType, out);
        }
        return out;
    }

    private void collectDownloaded(StoreOnlineBean node, int moduleType, List<StoreOnlineBean> out) {
        if (PackageStateHelper.isDownloaded(node.getPkgName()) && getModuleType(node) == moduleType) {
            out.add(node);
        }
        List<StoreOnlineBean> children = node.getChildModules();
        if (children != null) {
            for (StoreOnlineBean child : children) {
                collectDownloaded(child, moduleType, out);
            }
        }
    }

    /**
     * Path from the root to the node with this id (or this very object when id is null), null
     * if absent. Beans travel through intents as copies, so the id is what identifies them.
     */
    private List<StoreOnlineBean> pathTo(StoreOnlineBean target, String id) {
        StoreOnlineBean top = root;
        if (top == null) {
            return null;
        }
        List<StoreOnlineBean> path = new ArrayList<>();
        return search(top, target, id, path) ? path : null;
    }

    private static boolean search(StoreOnlineBean node, StoreOnlineBean target, String id, List<StoreOnlineBean> path) {
        path.add(node);
        if (id != null ? id.equals(node.getId()) : node == target) {
            return true;
        }
        for (List<StoreOnlineBean> children : new List[]{node.getChildModules(), node.getRecommends()}) {
            if (children != null) {
                for (StoreOnlineBean child : children) {
                    if (search(child, target, id, path)) {
                        return true;
                    }
                }
            }
        }
        path.remove(path.size() - 1);
        return false;
    }
}
