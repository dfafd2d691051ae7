/*
 * Finds the current process name by trying three sources in turn: the first line of
 * /proc/self/cmdline, then the ActivityManager entry whose pid matches this process, then the
 * application's default process name. Each failing step prints its stack trace and falls through
 * to the next.
 */
package com.cmcm.livelock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessNameUtils {

    public static String getCurrentProcessName(final Context context) {
        String processName = null;

        BufferedReader cmdlineReader = null;
        try {
            File cmdline = new File("/proc/self/cmdline");
            if(!cmdline.isDirectory()) {
                cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
                // String.trim strips the NUL characters that pad the cmdline contents; a null
                // readLine result throws, is caught below, and moves on to the next source.
                processName = cmdlineReader.readLine().trim();
                if(!TextUtils.isEmpty(processName)) {
                    Log.d("Application", "get process="+processName);
                    return processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if(cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for(ActivityManager.RunningAppProcessInfo app: manager.getRunningAppProcesses()) {
                if(app.pid == pid) {
                    Log.d("Application", "get process="+app.processName+", pid="+app.pid);
                    return app.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached when neither source gave a name, for example when getRunningAppProcesses lists
        // no entry with this pid.
        return context.getApplicationInfo().processName;
    }

}
