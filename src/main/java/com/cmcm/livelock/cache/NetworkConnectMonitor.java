/*
 * Checks connectivity on demand and broadcasts the outcome to registered listeners through a
 * lazily created shared instance. checkNetwork asks NetworkUtils whether a connection exists. If
 * one does, it reads the connection type from KinfocUtils and passes it to each listener's
 * onConnected; otherwise each listener gets onDisconnected. The application context is captured
 * once, in the constructor.
 */
package com.cmcm.livelock.cache;

import android.content.Context;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkConnectMonitor {

    private static NetworkConnectMonitor instance;
    private CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();


    private Context context;

    public NetworkConnectMonitor() {
        context = App.getAppContext();
    }

    public static NetworkConnectMonitor getInstance() {
        if (null == instance) {
            instance = new NetworkConnectMonitor();
        }
        return instance;
    }

    /**
     * Nothing is remembered between calls, so each call notifies listeners even when the state has
     * not changed since the last check.
     */
    public void checkNetwork() {
        if (NetworkUtils.isNetworkConnected(context)) {
            notifyConnected(KinfocUtils.getNetworkType(context));
        } else {
            notifyDisconnected();
        }
    }

    private void notifyDisconnected() {
        LogUtil.info("NetworkConnectMonitor", "net work change to disable :");
        for (NetworkListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private void notifyConnected(NetworkType networkType) {
        LogUtil.info("NetworkConnectMonitor", "net work avalible to :" + networkType);
        for (NetworkListener listener : listeners) {
            listener.onConnected(networkType);
        }
    }

    /**
     * Null is ignored. Because the list is copy-on-write, a listener added or removed during a
     * broadcast takes effect only from the next broadcast.
     */
    public void addListener(NetworkListener listener) {
        if (null != listener) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }


    public interface NetworkListener {
        void onDisconnected();

        void onConnected(NetworkType networkType);
    }
}
