/*
 * Keeps session timing fields and reads the mobile country code from the SIM. sessionStartTime is
 * set when the class loads and again by resetStartTime.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmcm.livelock.security.App;

public class SimUtil {

    private static boolean debugEnabled = false;
    public static long elapsedTime = 0;

    public static long sessionStartTime = System.currentTimeMillis();

    public static void resetStartTime() {
        sessionStartTime = System.currentTimeMillis();
    }

    public static void logEvent(String eventId){
    }

    public static String getMcc(){
        String mcc = null;
        // getSimOperator gives the MCC followed by the MNC, so the first three characters are the
        // MCC; a null or shorter value returns null.
        TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() >= 3) {
            mcc = simOperator.substring(0, 3);
        }
        return mcc;
    }

}
