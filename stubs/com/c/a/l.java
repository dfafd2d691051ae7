/*
 * Stand-in for an unidentified crash SDK facade (com.c.a.l) that the app sets up at start:
 * a(String) channel, a(int) the most lines a crash log keeps, a(String, String) a custom
 * key/value, a(Context, String) start with the app key. Once started it catches the process's
 * uncaught exceptions: the crash log (custom values and stack trace) and its dump key go to the
 * crash screen the app declares in its ":crash" process (extras CrashLogExtra, DumpKeyExtra), the
 * report URL of the dump to the service that answers "com.alterel.crash.report" (extra_url); then
 * the crashed process ends.
 */
package com.c.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.cmcm.livelock.config.ServerSetting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class l {

    private static final String REPORT_URL = "https://crash.example/dump";

    private static volatile String channel;
    private static volatile int limit;
    private static final Map<String, String> customValues = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static volatile Context context;
    private static volatile String appKey;

    public static void a(String channelName) {
        channel = channelName;
    }

    public static void a(int value) {
        limit = value;
    }

    public static void a(String key, String value) {
        customValues.put(key, value);
    }

    public static void a(Context ctx, String key) {
        context = ctx.getApplicationContext();
        appKey = key;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            try {
                report(thread, error);
            } finally {
                Process.killProcess(Process.myPid());
            }
        }
    }

    private static void report(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        StringBuilder log = new StringBuilder("channel: " + channel + "\n");
        synchronized (customValues) {
            for (Map.Entry<String, String> entry : customValues.entrySet()) {
                log.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        log.append("thread: ").append(thread.getName()).append('\n');
        String[] lines = trace.toString().split("\n");
        for (int i = 0; i < lines.length && (limit <= 0 || i < limit); i++) {
            log.append(lines[i]).append('\n');
        }
        String dumpKey = Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(trace.toString().hashCode());
        String pkg = context.getPackageName();

        String url = Uri.parse(ServerSetting.resolve(REPORT_URL)).buildUpon().appendQueryParameter("appkey", appKey)
                .appendQueryParameter("dumpkey", dumpKey).appendQueryParameter("channel", channel).build().toString();
        context.startService(new Intent("com.alterel.crash.report").setPackage(pkg).putExtra("extra_url", url));

        ComponentName screen = crashScreen(pkg);
        if (screen != null) {
            context.startActivity(new Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("CrashLogExtra", log.toString()).putExtra("DumpKeyExtra", dumpKey));
        }
    }

    /** The activity the app runs in its ":crash" process, or null. */
    private static ComponentName crashScreen(String pkg) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
            for (int i = 0; activities != null && i < activities.length; i++) {
                if ((pkg + ":crash").equals(activities[i].processName)) {
                    return new ComponentName(pkg, activities[i].name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
