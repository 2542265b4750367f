/*
 * Keeps one package added/removed broadcast receiver per listener, in a static map with weak keys,
 * so an entry can drop out once its listener is no longer referenced elsewhere. Both methods are
 * synchronized on the class and register or unregister through the application context.
 */
package com.melbera.camera.store.callback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melbera.camera.store.module.PackageReceiver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells listeners when an app package is installed or removed, through a package broadcast
 * receiver registered per listener.
 */
public class PluginChangeNotifier {
    private static final Map<PluginChangeListener, PackageReceiver> receivers = new WeakHashMap<>();

    public interface PluginChangeListener {
        void onPluginInstalled(String pkgName);

        void onPluginRemoved(String pkgName);
    }

    public static synchronized void addListener(Context context, PluginChangeListener listener) {
        // Null listeners and repeat registrations are ignored, so adding the same listener twice
        // never registers two receivers.
        if (listener == null || receivers.containsKey(listener)) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        PackageReceiver receiver = new PackageReceiver(listener);
        // The application context is used for both registering and unregistering, so
        // removeListener works with whatever context it is given.
        context.getApplicationContext().registerReceiver(receiver, filter);
        receivers.put(listener, receiver);
    }

    public static synchronized void removeListener(Context context, PluginChangeListener listener) {
        // An unknown listener gives null, and nothing is unregistered.
        PackageReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }
}
