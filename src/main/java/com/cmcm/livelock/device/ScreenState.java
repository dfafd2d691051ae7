/*
 * Reports whether the screen is on through the power manager.
 */
package com.cmcm.livelock.device;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class ScreenState {
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        boolean on;
        try {
            PowerManager powerM = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // From API 20 on, isInteractive replaces the older isScreenOn; a missing service or
            // any Throwable gives false.
            if (powerM == null)
            {
                on = false;
            }
            else if (Build.VERSION.SDK_INT < 20)
            {
                on = powerM.isScreenOn();
            }
            else
            {
                on = powerM.isInteractive();
            }
        }
        catch (Throwable e)
        {
            on = false;
        }

        return on;
    }
}
