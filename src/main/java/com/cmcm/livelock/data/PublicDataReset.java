package com.cmcm.livelock.data;

import android.content.Context;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.LogExporter;
import com.cmcm.livelock.util.PackageUtils;

import java.util.Calendar;

/**
 * Data every process shares: per-day counters in the main process's preferences, cached state and
 * leftover files on the shared storage.
 */
public class PublicDataReset {

    private static final String KEY_COUNTER_DAY = "public_data_counter_day";

    /** Install time of the app in seconds. */
    public static int getInstallTime() {
        return (int) (PackageUtils.getFirstInstallTime() / 1000);
    }

    public static void reset(Context context) {
        resetCaches(context);
        resetPreferences(context);
    }

    /** Reads the shared state this process keeps a copy of again. */
    public static void resetCaches(Context context) {
        NetworkUtil.refreshState();
    }

    /** On a new day, starts the per-day counters from 0 (the service kills of the day). */
    public static void resetPreferences(Context context) {
        PrefsStore store = PrefsStore.getInstance(context);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        if (store.getInt2(KEY_COUNTER_DAY, 0) != today) {
            store.setServiceKillNumber(0);
            store.putInt(KEY_COUNTER_DAY, today);
        }
    }

    /** Deletes the collection folder a log export left behind when it was stopped midway. */
    public static void cleanup(Context context) {
        String path = LogExporter.getLogBasePath();
        if (path != null && LockerFileUtils.isDirectoryPath(path)) {
            LockerFileUtils.deleteRecursive(path);
        }
    }
}
