package com.melbera.camera.store.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.melbera.camera.event.StickerEvent;
import com.melbera.camera.event.TemplateEvent;
import com.melbera.camera.store.callback.PluginChangeNotifier;
import com.melbera.camera.store.usage.ModuleUsageRecorder;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installed-app checks for Play-hosted store items, and the package add/remove receiver that
 * {@link PluginChangeNotifier} registers. A package waiting for its Play install (see
 * {@link #updateState}) gets a StickerEvent/TemplateEvent(1, pkg) once it is installed, so item
 * views re-check it.
 */
public class PackageReceiver extends BroadcastReceiver {
    /** Package name to store type (3 sticker, 5 template) of packages waiting for an install. */
    private static final Map<String, Integer> pending = new ConcurrentHashMap<>();

    private final PluginChangeNotifier.PluginChangeListener listener;

    public PackageReceiver(PluginChangeNotifier.PluginChangeListener listener) {
        this.listener = listener;
    }

    public static boolean isInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            AppContextHolder.getAppContext().getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets the package's download state in the usage recorder (e.g. 3 while the Play install is
     * pending) and remembers it until the package is installed.
     */
    public static void updateState(String pkgName, int type, int state) {
        pending.put(pkgName, type);
        ModuleUsageRecorder.getInstance().setState(pkgName, state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String pkgName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Integer type = pending.remove(pkgName);
            if (type != null) {
                ModuleUsageRecorder.getInstance().setState(pkgName, ModuleUsageRecorder.STATE_IDLE);
                EventBus.getDefault().post(type == 5 ? new TemplateEvent(1, pkgName) : new StickerEvent(1, pkgName));
            }
            if (listener != null) {
                listener.onPluginInstalled(pkgName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && listener != null) {
            listener.onPluginRemoved(pkgName);
        }
    }
}
