/*
 * Relays power connect and disconnect events to registered listeners through a lazily created
 * shared instance. Each event method calls the matching listener method on every listener in
 * registration order. The copy-on-write list lets listeners be added while a notification loop
 * runs over its snapshot.
 */
package com.cmcm.livelock.cache;

import com.cmcm.livelock.util.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class BatteryMonitor {
    private static BatteryMonitor instance ;

    private CopyOnWriteArrayList<BatteryListener> listeners = new CopyOnWriteArrayList<>();

    public static BatteryMonitor getInstance() {
        if (null == instance) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public void onPowerConnected() {
        LogUtil.info("BatteryMonitor","onPower Connected");
        for (BatteryListener listener:listeners){
            listener.onConnected();
        }
    }

    public void onPowerDisconnected(){
        LogUtil.info("BatteryMonitor","onPower Connected");
        for (BatteryListener listener:listeners){
            listener.onDisconnected2();
        }
    }

    public interface BatteryListener{
        void onConnected();
        void onDisconnected2();
    }

    public void addListener(BatteryListener listener){
        // Null listeners are dropped, but duplicates are not checked, so a listener added twice is
        // notified twice.
        if (null != listener){
            listeners.add(listener);
        }
    }
}
