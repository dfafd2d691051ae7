/*
 * Registers a receiver for the system's per-minute time tick on the application context, and on
 * each tick calls onDismiss on every added CoverListener. register notifies the listeners at once,
 * whether it registers anew or was already registered. unregister removes the receiver and clears
 * the flag, so a later register works again.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * 监听系统时间变化进行刷新
 */
public class TimeTickRefresher {

    private boolean registered = false;
    /**
     * Created lazily on the first add; because it is a HashSet, an equal listener added twice is
     * kept once.
     */
    private Set<CoverListener> listeners;

    public TimeTickRefresher() {
    }

    public void register() {
        if (registered) {
            notifyListeners();
            return;
        } else {
            // The flag is set before registering, so even a failed registerReceiver counts as
            // registered and unregister will still try to remove it.
            registered = true;
        }

        SystemInfoLogger.debug("RefreshProvider", " start ");

        Context context = App.getInstance().getApplicationContext();

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            context.registerReceiver(timeTickReceiver, filter);
        } catch (Throwable e) {
            SystemInfoLogger.debug("RefreshProvider", "TimeTickBroadcast registerReceiver fail");
        }
        notifyListeners();
    }

    public void unregister() {
        if (registered) {
            Context context = App.getInstance().getApplicationContext();

            try {
                context.unregisterReceiver(timeTickReceiver);
            } catch (Throwable e) {
                SystemInfoLogger.debug("RefreshProvider", "TimeTickBroadcast already unregistered.");
            }
            registered = false;
        }
    }

    public void addListener(CoverListener listener) {
        if (listeners == null) {
            listeners = new HashSet<CoverListener>();
        }

        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Drops the set altogether; the next add creates a new one.
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (CoverListener listener : listeners) {
                listener.onDismiss();
            }
        }
    }

    /**
     * 监听 Intent.ACTION_TIME_TICK 信息变化的广播事件
     */
    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {// 一分钟进行一次刷新
                notifyListeners();
            }
        }
    };
}
