package com.cmcm.livelock.security;

import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.LogUtil;

/**
 * Which process this is (the name is set by App), plus the network state the callers ask for.
 * Processes as the manifest declares them: ":service" (PermanentService, NotificationListener,
 * DatebaseProvider), ":locker" (LockerService, the cover), ":crash"; any other name is the main
 * (ui, launcher) process.
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    private static String processName = "";
    private static volatile boolean networkAvailable = false;
    private static volatile boolean networkChecked = false;

    public static void setProcessName(String name) {
        processName = name == null ? "" : name;
    }

    public static String getProcessName() {
        return processName;
    }

    public static boolean isServiceProcess() {
        return processName.endsWith(":service");
    }

    /** The cover / video process. */
    public static boolean isCoverProcess() {
        return processName.endsWith(":locker");
    }

    public static boolean isCrashProcess() {
        return processName.endsWith(":crash");
    }

    public static boolean isMainProcess() {
        return !isServiceProcess() && !isCoverProcess() && !isCrashProcess();
    }

    /** The main process's preferences are opened directly only there; elsewhere it is logged. */
    public static void checkProcess() {
        if (!isMainProcess()) {
            LogUtil.warn(TAG, "preferences opened in " + processName);
        }
    }

    /** The database file is opened directly only in the service process; elsewhere it is logged. */
    public static void checkNetwork() {
        if (!isServiceProcess()) {
            LogUtil.warn(TAG, "database opened in " + processName);
        }
    }

    /** Live check of the connection. */
    public static boolean isNetworkAvailable() {
        refreshState();
        return networkAvailable;
    }

    /** The state read by the last refreshState(). */
    public static boolean isAvailable() {
        if (!networkChecked) {
            refreshState();
        }
        return networkAvailable;
    }

    public static void refreshState() {
        try {
            networkAvailable = NetworkUtils.isNetworkConnected(App.getInstance());
        } catch (Exception e) {
            networkAvailable = false;
        }
        networkChecked = true;
    }
}
