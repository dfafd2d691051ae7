/*
 * Reads the app's version name and code once from the PackageManager and caches them, and resolves
 * the app's files directory with a fixed fallback path.
 */
package com.cmcm.livelock.security;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Version and base directories of the installed app, read from the PackageManager.
 */
public class AppVersion {

    /**
     * Used only when the Context cannot give a files directory.
     */
    private static final String DEFAULT_BASE_PATH = "/data/data/com.cmcm.livelock/files";

    private static String versionName;
    private static int versionCode;

    private static synchronized void load() {
        // versionName doubles as the loaded flag; a failed lookup leaves it null, so the next call
        // retries.
        if (versionName != null) {
            return;
        }
        try {
            Context context = App.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            // A null name is stored as empty text so the cache counts as loaded.
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        load();
        // versionCode stays 0 until a lookup succeeds.
        return versionName == null ? "" : versionName;
    }

    public static int getVersionCode() {
        load();
        return versionCode;
    }

    /** The app's files directory; never null. */
    public static File getBaseDir() {
        File dir = null;
        try {
            dir = App.getInstance().getFilesDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getFilesDir failing or returning null falls back to the fixed path.
        return dir != null ? dir : new File(DEFAULT_BASE_PATH);
    }

    public static String getBasePath() {
        return getBaseDir().getAbsolutePath();
    }
}
