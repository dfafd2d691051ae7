/*
 * Sends tagged messages to LogFacade or, when the static enabled switch is on, to Logcat, and
 * writes a one-off text report of device and app details under the app's log folder.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import com.cmcm.livelock.helper.AccountKeyProvider;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.ChannelInfo;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.device.CarrierInfo;
import com.cmcm.livelock.log.LogFacade;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.RootDetector;

import java.io.File;

public class SystemInfoLogger {

    public static void writeLog(String tag, String msg) {
        LogFacade.log(tag , msg);
    }

    /**
     * Off by default; debug and logIfEnabled print nothing until it is set true.
     */
    public static boolean enabled = false;

    public static void debug(String name, String message) {
        logIfEnabled(name, message);
    }

    public static void logIfEnabled(String name, String message) {
        if (enabled) Log.d(name, message);
    }

    /**
     * Quits without output unless external storage reports MEDIA_MOUNTED; any exception while
     * gathering or writing is swallowed, so a missing report is the only sign of failure.
     */
    public static void dumpSystemInfo() {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return;
            // Despite its name, dir is the report file system.info inside the folder from
            // getLogDir.
            File dir = new File(getLogDir(), "system.info");
            Context context = App.getInstance().getApplicationContext();
            StringBuilder sb = new StringBuilder();
            // Each line is a padded label followed by its value; a missing system property prints
            // "unknown".
            sb.append("DeviceModel:  ").append(SystemProperties.get("ro.product.model", "unknown")).append("\n");
            sb.append("SystemVersion:").append(SystemProperties.get("ro.build.version.release", "unknown")).append("\n");

            sb.append("Root:         ").append(RootDetector.getInstance().isRooted()).append("\n");
            sb.append("checkRoot:    ").append(RootDetector.getInstance().checkRoot()).append("\n");

            sb.append("Launcher:     ").append(ActivityLauncher.getLauncherAppName(context)).append("\n");
            sb.append("CMVersion:    ").append(CarrierInfo.getCmVersion(context, context.getClass())).append("\n");
            sb.append("aid:          ").append(ActivityLauncher.getAndroidId()).append("\n");
            sb.append("prodid:       ").append(3).append("\n");
            // The "lang" line holds whatever AccountKeyProvider.buildAccountKey returns, and
            // "prodid" above is the constant 3.
            sb.append("lang:         ").append(AccountKeyProvider.buildAccountKey(context)).append("\n");
            sb.append("cn:           ").append(ChannelInfo.getChannelString()).append("\n");
            sb.append("sdk:          ").append(SystemProperties.get("ro.build.version.sdk", "unknown")).append("\n");
            sb.append("isCmInstalledOnSd:").append(isInstalledOnSdCard(context)).append("\n");
            // This last line gets no trailing newline.
            sb.append("CampaignTracking:  ").append(PrefsStore.getInstance(context).getCampaignTrackingSource());
            ActivityLauncher.writeStringToFile(sb.toString(), dir);
        } catch (Exception e) {
        }
    }

    private static boolean isInstalledOnSdCard(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // True only when the app's ApplicationInfo carries FLAG_EXTERNAL_STORAGE; a null
        // ApplicationInfo yields false.
        return (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
    }

    public static File getLogDir() {
        return new File(AppVersion.getBaseDir(), "logs");
    }


}
