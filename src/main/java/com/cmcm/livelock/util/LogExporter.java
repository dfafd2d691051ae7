/*
 * Gathers diagnostic logs into a temporary folder on external storage and passes that folder to
 * ZipUtils.zip with the path from ActivityLauncher.getLogFilePath(). exportLogs collects, deletes
 * any earlier file at that path and zips, then in a finally block removes the temporary folder and
 * calls onFinish. Progress is onProgress(5), then onStep after the folder exists, after logcat,
 * the ANR traces and the extra-info step, and after all writes. That makes five steps when the
 * folder can be made.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.livelock.helper.ActivityLauncher;

import java.io.File;
import java.io.IOException;

public class LogExporter {
    
    /**
     * Every callback runs synchronously on the thread that called exportLogs.
     */
    public static interface ProgressListener {
        void onProgress(int maxProgress);
        void onStep();
        void onFinish();
    }
    
    // 导出log
    public static void exportLogs(Context context, ProgressListener progressListener) {
        if (context == null) {
            return;
        }
        
        try {
            // collectLogs sits outside the inner try, so an exception from it skips the zip but
            // still reaches the cleanup in finally.
            collectLogs(context, progressListener);
            try {
                // Removes the previous export before zipping, so an earlier file is gone first.
                deleteOldLog();
                ZipUtils.zip(getLogBasePath(), ActivityLauncher.getLogFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs even when collection or zipping fails.
            LockerFileUtils.deleteRecursive( getLogBasePath());
            if (progressListener != null) {
                progressListener.onFinish();
            }
        }
    }
    
    private static void deleteOldLog() {
        String logZipPath = ActivityLauncher.getLogFilePath();
        if (!TextUtils.isEmpty(logZipPath)) {
            File file = new File(logZipPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    private static void collectLogs(Context context, ProgressListener progressListener) {
        if (progressListener != null) {
            progressListener.onProgress(5);
        }
        String logPath = createLogDir(context);
        if (logPath != null) {
            if (progressListener != null) {
                progressListener.onStep();
            }
            writeLogs(context, logPath, progressListener);
            if (progressListener != null) {
                progressListener.onStep();
            }
        }
    }
    
    public static String getLogBasePath() {
        String path = null;
        // Returns null unless external storage is mounted, and otherwise <storage root>/_cm_log_.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String basePath = Environment.getExternalStorageDirectory().getPath();
            if (basePath != null) {
                path = LockerFileUtils.withTrailingSeparator(basePath) + "_cm_log_";
            }
        }
        return path;
    }
    
    private static String createLogDir(Context context) {
        String resultPath = null;

        String basePath = getLogBasePath();

        if (basePath != null) {
            File basePathFile = new File(basePath);
            // mkdir creates only the last level. The path is used only if it is a directory
            // afterwards, so a plain file at that name gives null and no logs are written.
            if (!basePathFile.exists()) {
                basePathFile.mkdir();
            }

            if (basePathFile.isDirectory()) {
                resultPath = basePath;
            }
        }

        return resultPath;
    }
    
    private static void writeLogs(Context context, String folder, ProgressListener progressListener) {
        if (context == null || folder == null) {
            return;
        }
        dumpLogcat(folder);
        if (progressListener != null) {
            progressListener.onStep();
        }
        dumpAnrTraces(folder);
        if (progressListener != null) {
            progressListener.onStep();
        }
        addExtraInfo(folder);
        if (progressListener != null) {
            progressListener.onStep();
        }
        // Order matters: dumpSystemInfo is called before dumpOpLog copies SystemInfoLogger's log
        // directory.
        SystemInfoLogger.dumpSystemInfo();
        dumpOpLog(folder);
    }
    
    private static void dumpLogcat(String folder) {
        // -d dumps the current buffer and exits, -v time adds timestamps, and -f writes to
        // logcat.log inside the folder.
        String cmd = "logcat -d -v time -f " + LockerFileUtils.withTrailingSeparator(folder) + "logcat.log";
        try {
            // Waits for logcat to finish the file before the folder is zipped.
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
    
    private static void dumpAnrTraces(String folder) {
        String srcPath = "/data/anr";
        String destPath = LockerFileUtils.withTrailingSeparator(folder) + "data.anr";
        LockerFileUtils.copyDirectory(srcPath, destPath, true);
    }
    
    private static void addExtraInfo(String folder) {
    }
    
    private static void dumpOpLog(String folder) {
        String srcPath = SystemInfoLogger.getLogDir().getPath();
        String destPath = LockerFileUtils.withTrailingSeparator(folder) + "op.log";
        LockerFileUtils.copyDirectory(srcPath, destPath, true);
    }

}
