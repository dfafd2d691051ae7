package com.cmcm.livelock.security;

import android.os.Build;

import java.io.File;

/**
 * Root checks, only written into the system info dump.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"
    };

    private static final RootDetector instance = new RootDetector();

    public static RootDetector getInstance() {
        return instance;
    }

    /** A su binary on one of the usual paths. */
    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A build signed with test keys, or a su binary. */
    public boolean checkRoot() {
        String tags = Build.TAGS;
        return (tags != null && tags.contains("test-keys")) || isRooted();
    }
}
