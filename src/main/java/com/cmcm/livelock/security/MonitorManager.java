/*
 * Keeps one process-wide receiver for package added and removed broadcasts and passes each event
 * to the registered listeners. initialize must run first: it stores the application context, adds
 * the label listener only in the main process and registers the receiver; uninitialize undoes
 * both. Listener changes and dispatch share the instance lock.
 */
package com.cmcm.livelock.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cmcm.livelock.settings.func.AppLabelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands package install/removal broadcasts to its listeners (the app label cache in the main
 * process).
 */
public class MonitorManager {

    public static final int TYPE_PACKAGE_ADD = 1;
    public static final int TYPE_PACKAGE_REMOVE = 2;

    public interface MonitorListener {
        /**
         * @param what TYPE_PACKAGE_ADD or TYPE_PACKAGE_REMOVE
         * @param from the receiving context
         * @param to   the broadcast Intent
         */
        int onMonitorEvent(int what, Object from, Object to);
    }

    /**
     * Created eagerly, so every caller shares this one instance.
     */
    private static final MonitorManager instance = new MonitorManager();

    public static MonitorManager getInstance() {
        return instance;
    }

    private final List<MonitorListener> listeners = new ArrayList<MonitorListener>();
    /**
     * Non-null exactly while the receiver is registered; it is also the initialized flag.
     */
    private Context context;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts name the package in their data Uri; events without one are
            // dropped.
            if (intent == null || intent.getData() == null) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                dispatch(TYPE_PACKAGE_ADD, context, intent);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                dispatch(TYPE_PACKAGE_REMOVE, context, intent);
            }
        }
    };

    /**
     * A second call does nothing, so the receiver is never registered twice.
     */
    public synchronized void initialize(Context ctx) {
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext();
        if (NetworkUtil.isMainProcess()) {
            addListener(AppLabelManager.getInstance());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data Uri, and a filter without this scheme would
        // not match them.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
    }

    public synchronized void uninitialize() {
        if (context == null) {
            return;
        }
        try {
            // Unregistering can throw if the receiver is not registered; the state is still reset
            // below.
            context.unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = null;
        // Clearing listeners means a later initialize starts fresh and adds the label listener
        // again.
        listeners.clear();
    }

    public synchronized void addListener(MonitorListener listener) {
        // Null and already-added listeners are ignored, so one listener never gets an event twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void dispatch(int what, Object from, Object to) {
        MonitorListener[] copy;
        // Listeners are copied under the lock and called outside it, so a listener can add
        // listeners without blocking or breaking the loop; their return values are ignored.
        synchronized (this) {
            copy = listeners.toArray(new MonitorListener[listeners.size()]);
        }
        for (MonitorListener listener : copy) {
            listener.onMonitorEvent(what, from, to);
        }
    }
}
