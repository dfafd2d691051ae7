/*
 * Process-wide holder for one repeating mode task, created lazily on start and discarded on stop.
 */
package com.cmcm.livelock.util.image;

import android.content.Context;

import com.cmcm.livelock.util.Tasks;

public class ThrottledTimerHolder {
    private Tasks.RepeatingTask timer;

    private ThrottledTimerHolder() {
    }

    public static ThrottledTimerHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void start(Context context, final int mode) {
        if (context != null) {
            // An existing timer is reused, so mode only matters on the first start after
            // construction or after stop.
            if (timer == null) {
                timer = new Tasks.RepeatingTask(new Tasks.ModeTask(context, mode), 1000, 60);
            }
            timer.runWithRetry();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets the next start build a fresh task.
            timer = null;
        }
    }

    private static final class InstanceHolder {
        private static ThrottledTimerHolder INSTANCE = new ThrottledTimerHolder();
    }
}
