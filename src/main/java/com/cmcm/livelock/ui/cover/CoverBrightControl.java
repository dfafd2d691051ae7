/*
 * Forwards brightness values to listeners while holding a wake lock that forces the screen on at
 * full brightness. dispatchBrightness acquires the lock, posts each step listener to the main
 * thread, and calls brightness listeners directly unless ActivityLauncher.isLauncherActive reports
 * true. applyBrightness does the same and then releases the lock at once. Calling
 * dispatchBrightness alone leaves the lock held until a later release. The wake lock is created
 * lazily from the App context and shared by both paths.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.List;

public class CoverBrightControl {
    private PowerManager.WakeLock wakeLock;
    /**
     * Main-looper handler, so step callbacks always run on the UI thread, whatever thread
     * dispatches.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<BrightnessStepListener> brightnessListeners = new ArrayList<BrightnessStepListener>();
    private List<BrightnessListener> screenListeners = new ArrayList<BrightnessListener>();

    private CoverBrightControl() {
    }

    private static CoverBrightControl instance = null;

    /**
     * Lazily created on first call, with no locking.
     */
    public static CoverBrightControl getInstance() {
        if (instance == null) {
            instance = new CoverBrightControl();
        }
        return instance;
    }

    public void addListener(BrightnessStepListener listener) {
        brightnessListeners.add(listener);
    }

    public void clearListeners() {
        brightnessListeners.clear();
    }

    private void releaseWakeLock() {
        ensureWakeLock();
        // ensureWakeLock runs first so that the lock exists before isHeld is checked.
        if (wakeLock.isHeld()) {
            wakeLock.release();
            SystemInfoLogger.writeLog("bright", "release wake lock" + wakeLock.toString());
        }
    }

    private void acquireWakeLock() {
        ensureWakeLock();
        // The lock is not reference counted, so one release undoes any number of acquires, and the
        // isHeld check stops repeated acquires from logging again.
        if (!wakeLock.isHeld()) {
            try {
                wakeLock.acquire();
            } catch (Exception e) {
                SystemInfoLogger.writeLog("CoverBrightControl", e.getMessage());
            }
            SystemInfoLogger.writeLog("bright", "acquire wake lock" + wakeLock.toString());
        }
    }

    private void ensureWakeLock() {
        if (wakeLock == null) {
            Context context = App.getInstance();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
                // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays
                // on a little longer.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                        "mScreenLock");
                wakeLock.setReferenceCounted(false);
            }
        }
    }

    public void applyBrightness(int brightness) {
        dispatchBrightness(brightness);
        // The step callbacks are only posted, so they may run after the lock has already been
        // released.
        releaseWakeLock();
    }

    public void dispatchBrightness(final int brightness) {
        // Read before acquiring the lock, and used only to decide whether screenListeners are
        // called.
        boolean isLauncherShown = ActivityLauncher.isLauncherActive(App.getInstance());
        acquireWakeLock();
        for (final BrightnessStepListener listener : brightnessListeners) {
            if (listener != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The total is always passed as 0 from this path.
                        listener.onBrightnessStep(brightness, 0);
                    }

                });
            }
        }
        if (!isLauncherShown) {
            for (final BrightnessListener listener : screenListeners) {
                if (listener != null) {
                    // Runs synchronously on the caller's thread, unlike the step callbacks above.
                    listener.onBrightness(brightness);
                }
            }
        }
    }

    public interface BrightnessStepListener {
        public void onBrightnessStep(int level, int total);
    }

    public interface BrightnessListener {
        public void onBrightness(int brightness);
    }
}
