/*
 * Gives screen sizes, dp-to-pixel conversion, keyguard state and a density bucket from static
 * methods that take no Context. Each call resolves a Context, first the one stored by init and
 * then App.getInstance(), and reads metrics from it fresh, so results follow configuration
 * changes. The static metrics field is used only when neither Context exists. Real sizes come from
 * the default display and include system bars. When no display can be reached, they fall back to
 * the app metrics.
 */
package com.cmcm.livelock.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;

/**
 * Screen sizes and unit conversion without a Context at hand.
 */
public class DisplayUtil {

    /** Screens whose shorter side has fewer pixels are too small for the cover. */
    private static final int MIN_SUPPORTED_SIZE_PX = 480;

    /**
     * The application context is kept rather than the caller's, so this static reference does not
     * hold on to an Activity.
     */
    private static Context appContext;

    /** Metrics of the display: the system's until init, then the app's. */
    public static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Call once at startup. Before that, lookups go through App.getInstance() and, if it is null,
     * through the system metrics, which ignore the app's resource configuration.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        metrics = appContext.getResources().getDisplayMetrics();
    }

    private static Context getContext() {
        return appContext != null ? appContext : App.getInstance();
    }

    private static DisplayMetrics getMetrics() {
        Context context = getContext();
        return context != null ? context.getResources().getDisplayMetrics() : metrics;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds half up for positive values. For example, 10 dp at
        // density 1.5 gives 15.0 + 0.5 = 15.5, which becomes 15, and 1 dp at density 0.75 gives
        // 1.25, which becomes 1.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        return ActivityLauncher.getStatusBarHeight(context);
    }

    /** Width of the app's display area in pixels. */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /** Full physical width in pixels, system bars included. */
    public static int getScreenWidthPx() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenHeightPx() {
        return getRealMetrics().heightPixels;
    }

    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Context context = getContext();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        // When there is no Context, window service or display, this returns the app metrics, which
        // can be smaller than the physical screen.
        if (display == null) {
            return getMetrics();
        }
        display.getRealMetrics(metrics);
        return metrics;
    }

    /** The keyguard is showing. */
    public static boolean isScreenLocked() {
        Context context = getContext();
        KeyguardManager km = context == null ? null : (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a Context or keyguard service this returns false, so callers see an unknown
        // state as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isScreenSupported() {
        DisplayMetrics metrics = getRealMetrics();
        // The shorter side is used so orientation does not matter. At 1080×1920, 1080 ≥ 480, so
        // the screen is supported. At 320×480, 320 < 480, so it is not.
        return Math.min(metrics.widthPixels, metrics.heightPixels) >= MIN_SUPPORTED_SIZE_PX;
    }

    /** 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi and above. */
    public static int getDensityLevel() {
        // Each bucket includes its upper bound: 240 dpi gives 3, 241 dpi gives 4, and anything
        // above 320 dpi gives 5.
        int dpi = getMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return 1;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 2;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return 3;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 4;
        }
        return 5;
    }
}
