/*
 * Opens a link in the store app when it is usable and falls back to a web URL in a browser. The
 * store is tried with gpUrl only when com.android.vending and com.google.android.gsf.login are
 * both installed. If that reports failure or gpUrl is empty, httpUrl goes to com.android.browser's
 * BrowserActivity when that package is installed, and finally to any handler of a plain VIEW
 * intent. Each attempt's boolean from ActivityLauncher.startActivitySafely decides whether the
 * next runs.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.livelock.helper.ActivityLauncher;

public class GooglePlayUtil {

    public static void openStoreOrBrowser(String gpUrl, String httpUrl, Context context) {
        boolean installSuccess = false;

        // 1.查看GooglePlay是否可用。
        if (isGooglePlayAvailable(context) && !TextUtils.isEmpty(gpUrl)) {
            // 2.直接打开。
            installSuccess = openStoreLink(gpUrl, context);
        }
        SystemInfoLogger.writeLog("KGooglePlayUtil", "gpSuccess : " + installSuccess);

        // 应用市场打不开。
        if (!installSuccess && !TextUtils.isEmpty(httpUrl)) {
            // 1.优先在系统自带浏览器中打开。
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
            if (PackageUtils.isInstalled("com.android.browser")) {
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity, such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean browserSuccess = ActivityLauncher.startActivitySafely(context, intent);
            SystemInfoLogger.writeLog("KGooglePlayUtil", "browser : " + browserSuccess);

            // 2.如打不开，则在其他浏览器打开。
            if (!browserSuccess) {
                // A fresh implicit intent with no class name, so the system picks any handler for
                // the URL.
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, fallbackIntent);
            }
        }
    }

    /**
     * Both packages must be present, and a failed lookup of either gives false.
     */
    private static boolean isGooglePlayAvailable(Context context) {
        // 0.是否安装Google Play：
        if (isPackageInstalled(context, "com.android.vending")) {
            // 1.Google登录组件是否存在：
            PackageInfo gsf = getPackageInfoOrNull(context, "com.google.android.gsf.login");
            return gsf != null;
        }

        return false;
    }
    
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Installed means getPackageInfo did not throw, and it throws NameNotFoundException for an
        // unknown package. A null context or package name counts as not installed.
        boolean installed = true;
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch (Exception e) {
                installed = false;
            }
        } else {
            installed = false;
        }
        return installed;
    }

    private static boolean openStoreLink(String storeLink, Context context) {
        boolean openSuccess = false;
        if (storeLink != null && storeLink.length() != 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Targets the store's activity directly, so the link cannot open in another app
                // from this intent.
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(storeLink));
                openSuccess = ActivityLauncher.startActivitySafely(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return openSuccess;
    }

    /**
     * Returns null instead of throwing for a null argument or an unknown package.
     */
    private static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (context != null && packageName != null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch (Exception e) {
            }
        }
        return packageInfo;
    }
    
}
