/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.sdk.pass): this device has no Samsung
 * fingerprint service, so no finger is registered.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }
}
