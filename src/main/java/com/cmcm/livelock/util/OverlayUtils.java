package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;

/**
 * The permission the guides ask for (PermissionActivity, the settings' message switches,
 * AgencyActivity): notification access, shown over its system page by KNotificationGuideActivity
 * and polled by ThrottledTimerHolder. The cover needs no other grant (SysWindowController falls
 * back to a toast window without the overlay permission).
 */
public class OverlayUtils {

    public static boolean hasOverlayPermission(Context context) {
        return DeviceUtils.hasNotificationPermission(context);
    }

    /** The system page where the user grants the permission to this app. */
    public static Intent getPermissionIntent() {
        return DeviceUtils.getPermissionSettingIntent();
    }
}
