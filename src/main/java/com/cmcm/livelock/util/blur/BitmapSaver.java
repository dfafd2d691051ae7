/*
 * Writes a bitmap to a file as JPEG at quality 80, creating any missing parent directories and the
 * file itself first, and reports success as a boolean. Before writing, it logs the target path and
 * two storage figures for that path. A failure in that logging is swallowed, so it cannot stop the
 * save.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;

import com.cmcm.livelock.bean.PlaybackPosition;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static boolean saveBitmap(Bitmap bitmap, File path) {
        boolean ret = false;
        // A null path skips everything, including the logging, and returns false.
        if (path != null) {
            SystemInfoLogger.writeLog("WallPaper", "saveBitmap path:" + path.getPath());
            try {
                PlaybackPosition pair = ActivityLauncher.getStorageInfo(path);
                if (pair != null) {
                    // Each figure is divided by 1024 twice to log whole MiB; for example,
                    // 1073741824 logs as 1024.
                    SystemInfoLogger.writeLog("WallPaper", "StorageInfo:" + pair.end / 1024 / 1024 + "/" + pair.start / 1024 / 1024);
                } else {
                    SystemInfoLogger.writeLog("WallPaper", "getStorageInfo failed");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            FileOutputStream outputStream = null;
            try {
                if (!path.exists()) {
                    path.getParentFile().mkdirs();
                    path.createNewFile();
                }
                outputStream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                // Closing inside the try and then nulling the reference means the finally block
                // closes the stream only when compress or close threw first.
                outputStream.close();
                ret = true;
                outputStream = null;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                SystemInfoLogger.writeLog("WallPaper", "saveBitmap failed:" + throwable.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        SystemInfoLogger.writeLog("WallPaper", "outputStream close failed:" + e.getMessage());
                    }
                }
            }
        }
        return ret;
    }
}
