/*
 * Writes a log entry through SystemInfoLogger only when a marker file exists at a fixed sdcard
 * path, using a per-path cache of file existence. fileExists checks the disk once per path and
 * then answers from the cache. A file created or deleted later is therefore not noticed for the
 * life of the process.
 */
package com.cmcm.livelock.util;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StorageCheckUtil {

    private static final String TEST_FILE = "/sdcard/_test_file_.txt";
    /**
     * Values: -1 not yet checked, 1 exists, 2 absent. The static block seeds the marker path as
     * unchecked.
     */
    private static final Map<String, Integer> existenceCache = new HashMap<String, Integer>();

    static {
        existenceCache.put(TEST_FILE, -1);
    }

    public static void logIfEnabled(String tag, String message) {
        if (isTestFilePresent()) {
            SystemInfoLogger.writeLog(tag, message);
        }
    }

    public static boolean isTestFilePresent() {
        return fileExists(TEST_FILE);
    }

    /**
     * 缓存文件是否存在的判断。
     *
     * @param path 需要检测的问价路径
     * @return 文件是否存在
     */
    public static boolean fileExists(String path) {
        boolean result = false;
        // A null or empty path returns false and is never cached.
        if (!TextUtils.isEmpty(path)) {
            if (!existenceCache.containsKey(path)) {
                existenceCache.put(path, -1);
            }
            Integer existence = existenceCache.get(path);
            if (existence != null) {
                if (existence == -1) {
                    boolean exist = new File(path).exists();
                    existence = exist ? 1 : 2;
                    existenceCache.put(path, existence);
                }
                result = (existence == 1);
            }
        }
        return result;
    }
}
