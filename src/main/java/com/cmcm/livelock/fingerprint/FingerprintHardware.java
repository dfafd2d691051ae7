/*
 * Reports whether system fingerprint unlock can be offered. The device must run API 23 or later,
 * have a secure keyguard, have fingerprint hardware and have at least one enrolled finger; any
 * exception from the fingerprint service counts as not supported.
 */
package com.cmcm.livelock.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.cmcm.livelock.ui.cover.KeyguardUtils;

public class FingerprintHardware {

    public static boolean isFingerprintSupported(Context context) {
        // The keyguard check runs first, so short-circuiting queries the fingerprint service only
        // when the keyguard is secure on API 23 or later.
        return isSystemFingerprintAllowed(context) && hasFingerprintEnrolled(context);
    }

    private static boolean hasFingerprintEnrolled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isSystemFingerprintAllowed(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && KeyguardUtils.isKeyguardSecure(context);
    }
}
