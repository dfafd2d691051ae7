/*
 * Stand-in for the Facebook SDK (com.facebook): sign-in and sharing are services not rebuilt here.
 * sdkInitialize keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
