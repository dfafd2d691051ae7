package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.cmcm.livelock.helper.ActivityLauncher;

/**
 * Device facts: notification access (the listener service reading notifications for the cover).
 */
public class DeviceUtils {

    /** Notification-listener access is granted to this app. */
    public static boolean hasNotificationPermission(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** The system page that grants notification access. */
    public static Intent getPermissionSettingIntent() {
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }

    /** Telephony.Sms.getDefaultSmsPackage exists from Android 4.4. */
    public static boolean canGetDefaultSmsPackage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Devices that skip the first-run locker setup. */
    public static boolean isSpecialDevice(Context context) {
        return ActivityLauncher.isMicromax();
    }
}
