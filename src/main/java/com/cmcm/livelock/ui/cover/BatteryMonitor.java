/*
 * Tracks the battery percentage and charging state, and tells registered listeners whenever either
 * value changes. A single shared instance registers a receiver for the sticky battery-changed
 * broadcast. Each broadcast passes through dispatchBatteryIntent, which derives the two values and
 * notifies only on a change, and then may start polling. While polling is enabled and the device
 * is charging, a handler re-reads the sticky intent every 60 seconds through the stored context,
 * rescheduling itself until stopPolling or unregister. register must succeed before any poll
 * fires, because polling reads through the context it saves.
 */
package com.cmcm.livelock.ui.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.cmcm.livelock.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BatteryMonitor {
    public interface BatteryListener {
        void onBatteryChanged(boolean isCharging, int percent);
    }

    private Context context;
    private List<BatteryListener> listeners;
    /**
     * Starts true, so the first startPolling call goes ahead as long as no poll message is already
     * pending.
     */
    private boolean polling = true;
    private int lastLevel = -1;
    private boolean charging = false;
    private boolean enabled = false;
    /**
     * This no-argument Handler binds to the looper of the thread that builds the instance, so
     * polls run on that thread.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Checked again here so that a message already being handled after stopPolling
                // does not schedule another one.
                if (polling) {
                    Intent intent = queryBatteryIntent();
                    dispatchBatteryIntent(intent);
                    LogUtil.info("testBattery", "recursive query: ");
                    pollHandler.sendEmptyMessageDelayed(1, 60000);
                }
                break;
            }
        }
    };

    public void setPollingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void stopPolling() {
        polling = false;
        pollHandler.removeMessages(1);
    }
    
    public void startPolling() {
        // Suppose enabled and charging are true, polling is true and a message is queued: nothing
        // happens, so no second 60-second chain starts. After stopPolling sets polling to false,
        // the next call restarts the chain.
        if (enabled && charging && (!polling || !pollHandler.hasMessages(1))) {
            polling = true;
            pollHandler.sendEmptyMessageDelayed(1, 60000);
        }
    }

    private BatteryMonitor() {
        listeners = new ArrayList<BatteryListener>(3);
    }

    private static volatile BatteryMonitor instance = null;

    /**
     * Double-checked locking on a volatile field, so concurrent callers end up sharing one
     * instance.
     */
    public static BatteryMonitor getInstance() {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(BatteryListener listener) {
        if (listener != null) {
            // Duplicates are kept, and a listener added twice is called twice for each change.
            listeners.add(listener);
        }
    }

    public boolean removeListener(BatteryListener listener) {
        return listener != null ? listeners.remove(listener) : false;
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Static, so any register call after a successful one returns early until unregister clears
     * the flag.
     */
    private static boolean registered = false;

    public void register(Context ctx) {
        if (registered || ctx == null) {
            return;
        }
        try {
            // The battery-changed broadcast is sticky, so the receiver gets the current state
            // shortly after registering.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            ctx.registerReceiver(batteryReceiver, filter);
            context = ctx;
            registered = true;
        } catch (Throwable e) {
        }
    }

    public void unregister() {
        if (!registered || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(batteryReceiver);
            registered = false;
        } catch (Throwable e) {
        }
        // Runs even if unregistering threw, so pending polls are removed before the context they
        // read through is dropped.
        stopPolling();
        context = null;
    }

    private final BroadcastReceiver batteryReceiver = new BatteryReceiver();

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                dispatchBatteryIntent(intent);
                // Comes after dispatch so that startPolling sees the charging flag from this
                // broadcast.
                startPolling();
            }
        }
    };

    private void dispatchBatteryIntent(Intent intent) {
        boolean isCharging = isChargingIntent(intent);
        int batteryPct = getPercentFromIntent(intent);
        // Notifies only when something changed. Level 57 followed by 57 again, still charging,
        // gives no second callback. The first intent with a real percentage always differs from
        // the initial -1.
        if (lastLevel != batteryPct || charging != isCharging) {
            LogUtil.info("testBattery", "batteryPct: " + batteryPct);
            lastLevel = batteryPct;
            charging = isCharging;
            notifyListeners(batteryPct, isCharging);
        }
    }

    private boolean isChargingIntent(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only STATUS_CHARGING counts. Full, discharging, or a missing extra (-1) all give false.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        return isCharging;
    }

    private int getPercentFromIntent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // level*100 is computed in int before the float division, and the result is truncated. For
        // example, level 57 with scale 100 gives 57, and level 1 with scale 3 gives 33.33, which
        // becomes 33.
        int batteryPct = (int) ((float) (level * 100) / scale);
        return batteryPct;
    }

    private void notifyListeners(int batteryPct, boolean isCharging) {
        if (listeners != null && listeners.size() > 0) {
            for (BatteryListener listener : listeners) {
                if (listener != null) {
                    // The listener takes (isCharging, percent), the reverse of this method's
                    // parameter order.
                    listener.onBatteryChanged(isCharging, batteryPct);
                }
            }
        }
    }

    private Intent queryBatteryIntent() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the current sticky battery intent, without
        // keeping any registration.
        return context.registerReceiver(null, filter);
    }

    public boolean isCharging() {
        return charging;
    }

    public int getLastPercent() {
        // Stays -1 until the first dispatch.
        return lastLevel;
    }
}
