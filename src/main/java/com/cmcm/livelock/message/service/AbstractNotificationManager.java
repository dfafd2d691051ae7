/*
 * Runs notification handling on one shared worker thread, reference-counted by two holders: the
 * lock screen and the unlock screen. The first retain calls onInitialize. The last release calls
 * onRelease, which stops the worker and releases this package's MessageManager. The worker thread
 * starts on the first post to it. Posted and removed notifications from packages outside the
 * ignore set are queued to it and passed to onPosted or onRemoved. One static lock guards the
 * holder flags and the worker fields. onIntentReceived sets both pending flags and schedules
 * onInitialized 600 ms later.
 */
package com.cmcm.livelock.message.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractNotificationManager implements MessageServiceContract {
    /**
     * Static, so every instance shares one lock. Being reentrant matters: handlePosted and
     * handleRemoved hold it while calling postToWorker, which locks it again.
     */
    private static final Lock LOCK = new ReentrantLock();

    /**
     * Matched against the lower-cased package name of each incoming notification.
     */
    public static final Set<String> IGNORED_PACKAGES;
    static {
        final Set<String> blacklist = new HashSet<>();
        blacklist.add("android");
        blacklist.add("com.android.systemui");
        blacklist.add("com.android.providers.downloads");
        blacklist.add("com.sec.android.providers.downloads");
        IGNORED_PACKAGES = Collections.unmodifiableSet(blacklist);
    }

    private HandlerThread handlerThread = null;
    private Looper looper = null;
    private Handler handler = null;
    private Context context = null;
    private boolean initialized = false;
    private boolean lockScreenActive = false;
    private boolean unlockScreenActive = false;
    private boolean pendingStart = false;
    private boolean pendingResume = false;

    public final void retainForLockScreen(final Context context) {
        LOCK.lock();
        try {
            // Retaining twice for the same screen is a no-op; only the first call counts.
            if (!lockScreenActive) {
                // Initialization runs only when neither screen already caused it.
                if (!initialized) {
                    this.onInitialize(context);
                    initialized = true;
                }
                lockScreenActive = true;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public final void retainForUnlockScreen(final Context context) {
        LOCK.lock();
        try {
            if (!unlockScreenActive) {
                if (!initialized) {
                    this.onInitialize(context);
                    initialized = true;
                }
                unlockScreenActive = true;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public final void releaseLockScreen() {
        LOCK.lock();
        try {
            if (lockScreenActive) {
                // The worker is torn down only when the other screen is not also holding it; with
                // both retained, releasing one keeps everything running.
                if (!unlockScreenActive) {
                    this.onRelease();
                    initialized = false;
                }
                lockScreenActive = false;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public final void releaseUnlockScreen() {
        LOCK.lock();
        try {
            if (unlockScreenActive) {
                // Mirrors releaseLockScreen: teardown waits for the lock screen holder to be gone
                // too.
                if (!lockScreenActive) {
                    this.onRelease();
                    initialized = false;
                }
                unlockScreenActive = false;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public final void postToWorker(final Runnable runnable) {
        if (runnable != null) {
            LOCK.lock();
            try {
                // Starts the worker on demand; handler can still be null afterwards if the looper
                // could not be obtained, and the runnable is then dropped.
                if (handler == null) {
                    startWorkerThread();
                }
                if (handler != null) {
                    handler.post(runnable);
                }
            } finally {
                LOCK.unlock();
            }
        }
    }

    protected final void postToWorkerDelayed(final Runnable runnable, final long delayMillis) {
        if (runnable != null) {
            LOCK.lock();
            try {
                // Same lazy start as postToWorker, but the runnable runs after delayMillis.
                if (handler == null) {
                    startWorkerThread();
                }
                if (handler != null) {
                    handler.postDelayed(runnable, delayMillis);
                }
            } finally {
                LOCK.unlock();
            }
        }
    }

    private void stopWorkerThread() {
        try {
            if (this.looper != null) {
                // Quitting the looper ends the worker thread; clearing looper and handler lets the
                // next post start a fresh one.
                this.looper.quit();
            }
            this.looper = null;
            this.handler = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void startWorkerThread() {
        // A thread is created only when no looper is held, so a live worker is reused.
        if (looper == null) {
            this.handlerThread = new HandlerThread("Notification");
            this.handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread thread, final Throwable throwable) {
                    throwable.printStackTrace();
                    try {
                        SystemInfoLogger.writeLog("Notification", "KNotificationManager"
                            + " -> onCreate: uncaught exception: "
                            + throwable.getClass().getSimpleName() + " " + throwable.getMessage()
                            + Log.getStackTraceString(throwable));
                    } catch (Exception e) {
                    }

                    // Clearing the fields after a crash lets the next post start a new worker
                    // instead of posting to a dead looper.
                    handlerThread = null;
                    looper = null;
                    handler = null;
                }
            });
            try {
                // start throws if the thread was already started; that is logged and the code goes
                // on to ask for its looper.
                this.handlerThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
            // HandlerThread.getLooper waits until the thread has prepared its looper and returns
            // null if the thread is not alive.
            this.looper = handlerThread.getLooper();
            if (this.looper != null) {
                this.handler = new Handler(this.looper);
            } else {
                SystemInfoLogger.writeLog("Notification", "KNotificationManager"
                    + " -> onCreate: looper is null!");
            }
        }
    }

    public final void handlePosted(final StatusBarNotification notification) {
        if (notification != null 
            && (notification.getNotification() != null)
            && (notification.getPackageName() != null)
            && !IGNORED_PACKAGES.contains(notification.getPackageName().toLowerCase())) {
            LOCK.lock();
            try {
                // Unlike postToWorker callers elsewhere, these handlers never start the worker: a
                // notification arriving before it exists is logged and dropped.
                if (this.handler != null) {
                    this.postToWorker(new Runnable() {
                        @Override
                        public final void run() {
                            // Exceptions from the subclass are caught so they do not reach the
                            // worker's uncaught handler, which would discard the worker.
                            try {
                                AbstractNotificationManager.this.onPosted(notification);
                            } catch (Exception e) {
                                SystemInfoLogger.writeLog("Notification", "KNotificationManager -> onNotificationPosted: some unknown error occurs: "
                                    + e.getClass().getSimpleName() + " " + e.getMessage());
                            }
                        }
                    });
                } else {
                    SystemInfoLogger.writeLog("Notification", "KNotificationManager -> onNotificationPosted: null");
                }
            } finally {
                LOCK.unlock();
            }
        }
    }

    public final void handleRemoved(final StatusBarNotification notification) {
        if (notification != null 
            && (notification.getNotification() != null)
            && (notification.getPackageName() != null)
            && !IGNORED_PACKAGES.contains(notification.getPackageName().toLowerCase())) {
            LOCK.lock();
            try {
                // Same gate as handlePosted: removals are dropped while no worker exists.
                if (handler != null) {
                    postToWorker(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                AbstractNotificationManager.this.onRemoved(notification);
                            } catch (Exception e) {
                                SystemInfoLogger.writeLog("Notification", "KNotificationManager -> onNotificationRemoved: some unknown error occurs: "
                                    + e.getClass().getSimpleName() + " " + e.getMessage());
                            }
                        }
                    });
                } else {
                    SystemInfoLogger.writeLog("Notification", "KNotificationManager -> onNotificationRemoved: null");
                }
            } finally {
                LOCK.unlock();
            }
        }
    }

    /**
     * Subclasses that override this should call it to keep the context stored.
     */
    protected void onInitialize(final Context context) {
        this.context = context;
    }

    protected void onRelease() {
        this.stopWorkerThread();
        // This is the service-package MessageManager, which unbinds its remote connection.
        MessageManager.getInstance().release();
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onIndexSelected(final int position) {
    }

    @Override
    public final void onIntentReceived(final Intent intent) {
        // Both flags are set to true here; isFlagSet reads them.
        this.pendingStart = true;
        this.pendingResume = true;

        // Scheduling this starts the worker if needed, and onInitialized runs on it after 600 ms.
        postToWorkerDelayed(new Runnable() {
            @Override
            public final void run() {
                onInitialized();
            }
        }, 600L);
    }

    protected final boolean isFlagSet(final boolean onResume) {
        // true selects the resume flag, false the start flag.
        return onResume ? pendingResume : pendingStart;
    }

    protected abstract void onPosted(StatusBarNotification notification);

    protected abstract void onRemoved(StatusBarNotification notification);

    protected abstract void onInitialized();
}
