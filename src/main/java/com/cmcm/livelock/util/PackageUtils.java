/*
 * Wraps PackageManager lookups through the app's context: install checks, install time, version
 * code, activity queries and the choice of screen that sets a device password. Lookups by name
 * return null or 0 instead of throwing when the name is empty or the package is missing.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.RomChecker;
import com.cmcm.livelock.security.App;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static boolean isInstalled(String pkg) {
        return getApplicationInfo(pkg) != null;
    }

    /**
     * Returns null for an empty name, and also when getPackageInfo throws, which it does for a
     * package that isn't installed.
     */
    private static ApplicationInfo getApplicationInfo(String pkg) {
        ApplicationInfo info = null;
        if (!TextUtils.isEmpty(pkg)) {
            Context context = App.getInstance().getApplicationContext();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                if (null != packageInfo) {
                    info = packageInfo.applicationInfo;
                }
            } catch (Exception e) {
                info = null;
            }
        }

        return info;
    }

    public static long getFirstInstallTime() {
        // Reads the first install time of the package named here; 0 means the lookup failed.
        PackageInfo packageInfo = getPackageInfo3("com.cmcm.livelock");
        return packageInfo != null ? packageInfo.firstInstallTime : 0L;
    }

    public static PackageInfo getPackageInfo3(String pkg) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(pkg)) {
            Context context = App.getInstance().getApplicationContext();
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception e) {
                packageInfo = null;
            }
        }

        return packageInfo;
    }

    /**
     * Picks the password setup screen: when either RomChecker test passes, the explicit settings
     * component below is tried, and it is returned only if ActivityLauncher.canResolveIntent
     * accepts it; otherwise the platform SET_NEW_PASSWORD action is returned.
     */
    public static Intent getSetPasswordIntent(Context context) {
        boolean ch = false;
        if (RomChecker.isMiuiRom()|| RomChecker.isOtherRom()) {
            ch = true;
        } else {
            ch = false;
        }

        Intent intent = null;
        if (ch) {
            intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.MiuiSettings");
            ch = ActivityLauncher.canResolveIntent(context, intent);
        } else {
            ch = false;
        }

        if (ch) {
            return intent;
        } else {
            intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            return intent;
        }
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent, int flags) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list;
        try {
            // A RuntimeException from the package manager yields an empty list, so callers get an
            // empty result instead of an exception.
            list = pm.queryIntentActivities(intent, flags);
        } catch (RuntimeException e) {
            list = new ArrayList<ResolveInfo>();
        }

        return list;
    }

    /**
     * 0 comes back for an empty name or a failed lookup, so 0 can't tell a missing package from
     * one whose version code is 0.
     */
    public static int getVersionCode(String pkg) {
        int versionCode = 0;
        if (!TextUtils.isEmpty(pkg)) {
            Context context = App.getInstance().getApplicationContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                versionCode = null == info ? versionCode : info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = 0;
            }
        }

        return versionCode;
    }

}
