package com.cmcm.livelock.device;

import android.content.Context;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.AppVersion;

/**
 * Device and carrier facts sent with requests and logs.
 */
public class CarrierInfo {

    /** Mobile country code of the SIM operator ("" without a SIM). */
    public static String getMcc(Context context) {
        return ActivityLauncher.getSimOperatorPrefix();
    }

    /**
     * A stable id of this device for the app: the Android id ("" when unreadable). The class
     * names the caller's component and is not part of the id.
     */
    public static String getSerialNumber(Context context, Class<?> cls) {
        String id = ActivityLauncher.getAndroidId();
        return id == null ? "" : id;
    }

    /** Version name of the app. */
    public static String getCmVersion(Context context, Class<?> cls) {
        return AppVersion.getVersionName();
    }
}
