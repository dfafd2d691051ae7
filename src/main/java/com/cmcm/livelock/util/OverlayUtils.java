package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cmcm.livelock.security.App;

/**
 * The "draw over other apps" permission (Android 6.0 and later; always held before).
 */
public class OverlayUtils {

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context) {
        return hasOverlayPermission(context);
    }

    /** The system page where the user grants the permission to this app. */
    public static Intent getPermissionIntent() {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + App.getInstance().getPackageName()));
    }

    public static Intent createIntent() {
        return getPermissionIntent();
    }
}
