/*
 * Wraps android.util.Log so info and warning messages reach the log only while the static enabled
 * flag is true. The flag starts false and, being public, can be set by any caller.
 */
package com.cmcm.livelock.util;

import android.util.Log;

public class LogUtil {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.w(tag, msg, tr);
        }
    }

}
