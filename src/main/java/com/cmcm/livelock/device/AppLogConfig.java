/*
 * Lazily created singleton that supplies the logging configuration: application context, tag list,
 * a log type picked by the current process, and log and debug directories derived from the app
 * base path and cached once computed.
 */
package com.cmcm.livelock.device;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.livelock.log.LogConfig;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.security.NetworkUtil;

import java.io.File;

public class AppLogConfig implements LogConfig {

    private static AppLogConfig instance = null;

    public static synchronized AppLogConfig getInstance() {
        if (instance == null) {
            instance = new AppLogConfig();
        }
        return instance;
    }

    private AppLogConfig() {
    }

    @Override
    public Context getContext() {
        return App.getInstance();
    }

    @Override
    public String[] getTags() {
        return new String[]{"OpLog.java"};
    }

    @Override
    public String getLogType() {
        // The first matching process check wins; if none matches, the result is "other".
        String logType = "other";
        if (NetworkUtil.isMainProcess()) {
            logType = "new_ui_log";
        } else if (NetworkUtil.isServiceProcess()) {
            logType = "new_service_log";
        } else if (NetworkUtil.isCrashProcess()) {
            logType = "new_crash_log";
        } else if (NetworkUtil.isCoverProcess()) {
            logType = "new_cover_log";
        }
        return logType;
    }

    private String logDir = null;

    @Override
    public String getLogDir() {
        if (logDir == null) {
            String path = null;
            File f = new File(AppVersion.getBasePath());
            if (f != null) {
                path = f.getAbsolutePath();
            }
            // An empty base path falls back to a fixed data path; "/logs" is appended either way.
            logDir = TextUtils.isEmpty(path) ? "/data/data/com.cmcm.livelock/files" : path;
            logDir += "/logs";
        }
        return logDir;
    }

    private String debugDir = null;

    @Override
    public String getDebugDir() {
        if (debugDir == null) {
            String path = AppVersion.getBasePath();
            if (path != null) {
                path += "/debug/";
            } else {
                // Not cached, so a later call retries.
                return null;
            }
            File f = new File(path);
            // A plain file in the way is deleted and replaced by a directory; mkdir creates only
            // the last level.
            if (!f.exists() || f.isFile()) {
                f.delete();
                f.mkdir();
            }
            // Cached only when the directory exists; otherwise null is returned and the next call
            // tries again.
            if (f.exists() && f.isDirectory()) {
                debugDir = path;
            }
        }
        return debugDir;
    }
}
