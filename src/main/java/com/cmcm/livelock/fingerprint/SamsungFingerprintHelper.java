/*
 * A lazily created singleton that asks the SpassFingerprint API whether any finger is registered,
 * and answers false whenever the query throws.
 */
package com.cmcm.livelock.fingerprint;

import android.content.Context;

import com.cmcm.livelock.util.SystemInfoLogger;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class SamsungFingerprintHelper {

    private static SamsungFingerprintHelper instance = null;

    private SamsungFingerprintHelper() {
    }

    public static SamsungFingerprintHelper getInstance() {
        if (instance == null) {
            instance = new SamsungFingerprintHelper();
        }

        return instance;
    }

    /**
     * A new SpassFingerprint is built from the given context on every call. An exception from
     * hasRegisteredFinger is written to the debug log and the result stays false.
     */
    public boolean hasRegisteredFinger(Context context) {
        boolean hasRegisteredFinger = false;
        SpassFingerprint mSpassFingerprint = new SpassFingerprint(context);
        if (mSpassFingerprint != null) {
            try {
                hasRegisteredFinger = mSpassFingerprint.hasRegisteredFinger();
            } catch (Exception e) {
                SystemInfoLogger.writeLog("FINGERPRINT_DEBUG","hasRegisteredFinger failed, e: +" +e.toString());
            }
        }
        return hasRegisteredFinger;
    }
}
