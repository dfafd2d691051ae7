package com.cmcm.livelock.settings;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.livelock.security.App;

/**
 * Tells which packages are installed apps that the app lists may show.
 */
public class AppFilter {

    private static final AppFilter instance = new AppFilter();

    public static AppFilter getInstance() {
        return instance;
    }

    private AppFilter() {
    }

    /**
     * The installed app's info, or null for an unknown package.
     */
    public ApplicationInfo getAppInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return App.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
