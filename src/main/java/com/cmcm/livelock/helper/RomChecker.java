package com.cmcm.livelock.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.cmcm.livelock.security.App;

/**
 * Checks for ROMs and devices that need other handling.
 */
public class RomChecker {

    /** Xiaomi's own ROM. */
    public static boolean isMiuiRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /** A MIUI build on another maker's device. */
    public static boolean isOtherRom() {
        return !isMiuiRom() && Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI");
    }

    /** ROMs that block system-error windows, so the cover falls back to toast windows. */
    public static boolean isRestrictedRom() {
        return isMiuiRom() || isOtherRom();
    }

    /** ROMs that hold back app starts right after boot. */
    public static boolean needsBootDelay() {
        return isMiuiRom() || isOtherRom();
    }

    /** No proximity sensor to ask. */
    public static boolean isProximityDisabled() {
        try {
            SensorManager sm = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
            return sm == null || sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null;
        } catch (Exception e) {
            return true;
        }
    }
}
