package com.cmcm.livelock.fingerprint;

import android.content.Context;
import android.os.Build;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.KeyguardUtils;

/**
 * Either detection path is enough for fingerprint to count as usable.
 */
public class FingerprintSupport {

    /**
     * Get whether fingerprint is usable at present.
     * This method checks both system and samsung SDK API.
     */
    public static boolean isFingerprintUsable() {
        return isHardwareReady() || isLegacyFingerprintSupported();
    }

    /**
     * Get whether the system fingerprint hardware is present and fingers are enrolled.
     */
    public static boolean isHardwareReady() {
        return FingerprintHardware.isFingerprintSupported(App.getInstance());
    }

    /**
     * Get whether a finger is registered through the samsung SDK on API 21 and 22
     * while the secure lock type is 6.
     */
    public static boolean isLegacyFingerprintSupported() {
        Context ctx = App.getInstance().getApplicationContext();

        // The SDK path is checked only on API 21 and 22. From API 23 the check is decided by
        // isHardwareReady() alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return KeyguardUtils.getSecureLockType(ctx) == 6
                    && SamsungFingerprintHelper.getInstance().hasRegisteredFinger(ctx);
        }

        return false;
    }

    /**
     * Get whether the lock screen mode setting is 1 and fingerprint is usable.
     */
    public static boolean isFingerprintUnlockEnabled(Context context) {
        // Both the stored mode and a usable fingerprint are required. Any mode other than 1
        // disables fingerprint unlock.
        return PrefsStore.getInstance(context).getLiveLockScreenMode() == 1 && isFingerprintUsable();
    }
}
