package com.cmcm.livelock.security;

import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * Start of a process, run once the logs are set up: writes the process and version to the op log.
 */
public class StartupManager {

    private static final StartupManager instance = new StartupManager();

    public static StartupManager getInstance() {
        return instance;
    }

    private boolean started = false;

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        SystemInfoLogger.writeLog("Startup", "process " + NetworkUtil.getProcessName()
                + " ver:" + AppVersion.getVersionName() + "(" + AppVersion.getVersionCode() + ")");
    }
}
