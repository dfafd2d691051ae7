package com.cmcm.livelock.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device and carrier facts sent with requests and logs.
 */
public class CarrierInfo {

    /** Mobile country code of the SIM operator ("" without a SIM). */
    public static String getMcc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            if (operator != null && operator.length() >= 3) {
                return operator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A stable id of this device for the app: the Android id ("" when unreadable). The class
     * names the caller's component and is not part of the id.
     */
    public static String getSerialNumber(Context context, Class<?> cls) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** Version name of the package the context belongs to. */
    public static String getCmVersion(Context context, Class<?> cls) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return TextUtils.isEmpty(info.versionName) ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
