/*
 * Stand-in for the Facebook SDK (com.facebook): sign-in and sharing are services not rebuilt here,
 * so sdkInitialize has nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
