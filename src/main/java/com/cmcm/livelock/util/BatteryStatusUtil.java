/*
 * Reads the sticky battery broadcast through the App instance and turns its extras into a level, a
 * plug state, a percent, and charging or low flags. Every reader goes through getBatteryIntent,
 * which returns null when App.getInstance() is null or registration throws. Each caller then uses
 * its own default: 50 and 0 for getBatteryInfo, 20 for getBatteryPercent, and not charging for
 * isCharging.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cmcm.livelock.security.App;

public class BatteryStatusUtil {
    
    public static Intent getBatteryIntent() {
        Intent intent = null;
        Context appContext = App.getInstance();
        if (appContext != null) {
            try {
                // Registering a null receiver only returns the current sticky
                // ACTION_BATTERY_CHANGED intent, so nothing is left registered that must be
                // undone.
                intent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {}
        }
        return intent;
    }
    
    /**
     * Returns the battery level (0 to 100) and the plugged state.
     */
    public static int[] getBatteryInfo(Intent intent) {
        int[] batteryInfo = new int[2];
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            
            // Scales the raw level to a percent and truncates it, so level 45 with scale 50 gives
            // 90.
            level = (int) (((float) level / (float) scale) * 100.0f);
            
            batteryInfo[0] = level;
            batteryInfo[1] = chargePlug;
        } else {
            batteryInfo[0] = 50;
            batteryInfo[1] = 0;
        }
        return batteryInfo;
    }
    
    public static float getBatteryPercent(){
        Intent intent = getBatteryIntent();
        long beginKill = System.currentTimeMillis();

        if ( intent == null ) {
            LogUtil.warn("BatteryStatusUtil", "getBatteryIntent error");
            return 20;
        }else {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float usedPercent = (float)level / (float)scale * 100.0f;
            LogUtil.info("BatteryStatusUtil", "query time:" + (System.currentTimeMillis() - beginKill));
            return usedPercent;
        }
    }
    
    /**
     * 检测电池的充电状态
     */
    public static boolean isCharging(){
        boolean charging = false;
        Intent batteryStatus=getBatteryIntent();
        if (null != batteryStatus) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            charging = status==BatteryManager.BATTERY_STATUS_CHARGING || status ==BatteryManager.BATTERY_STATUS_FULL;
        }
        return charging;
    }
    
    public static boolean isBatteryLow(){
        // The percent is truncated before the check, so 14.9 counts as 14. The threshold is 5
        // while the status is charging or full, and 15 otherwise, and isCharging reads the battery
        // intent a second time.
        int usedPercent = (int)getBatteryPercent();
        if (isCharging()){
            return usedPercent < 5;
        }else {
        	return usedPercent < 15;
        }
    }

    /**
     * The app is sold in one version only, so nothing counts as the pro version.
     */
    public static boolean isProVersion() {
        return false;
    }

}
