/*
 * Lazily starts one shared HandlerThread and hands out a Handler on its Looper, so work can be
 * queued to it; getHandler and post both create the thread on first use.
 */
package com.cmcm.livelock.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread extends HandlerThread {

    private static BackgroundThread sInstance;
    private static Handler sHandler;

    public BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Must run under the BackgroundThread class lock, as getHandler and post do; getLooper blocks
     * until the started thread has its Looper.
     */
    private static void ensureThread() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureThread();
            return sHandler;
        }
    }

    public static void post(Runnable runnable) {
        synchronized (BackgroundThread.class) {
            ensureThread();
            sHandler.post(runnable);
        }
    }
}
