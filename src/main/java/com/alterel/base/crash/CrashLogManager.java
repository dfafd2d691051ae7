package com.alterel.base.crash;

import com.cmcm.livelock.device.AppLogConfig;

import java.io.File;
import java.util.Arrays;

/**
 * The app's log files (crash process logs among them), as the log viewer lists them.
 */
public class CrashLogManager {

    private static final CrashLogManager instance = new CrashLogManager();

    public static CrashLogManager getInstance() {
        return instance;
    }

    /** Files of the log directory by name; never null. */
    public File[] getLogFiles() {
        File[] files = new File(AppLogConfig.getInstance().getLogDir()).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
