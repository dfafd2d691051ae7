/*
 * Holds three fixed arrays of Android package names, grouped as social, sharing and messaging
 * apps. Several names appear in more than one array.
 */
package com.cmcm.livelock.ui.cover;

public class AppPackageLists {
    /**
     * Only the array references are final. Any caller can still overwrite elements, and that
     * change would be seen by every other reader.
     */
    public static final String[] socialAppPackages = new String[] {
            "com.facebook.katana",
            "com.twitter.android",
            "com.snapchat.android"
    };

    public static final String[] sharingAppPackages = new String[] {
            "com.tumblr",
            "com.google.android.apps.plus",
            "com.facebook.orca",
            "com.whatsapp",
            "com.google.android.gm"
    };

    public static final String[] messagingAppPackages = new String[] {
            "com.facebook.katana",
            "com.facebook.orca",
            "com.whatsapp",
            "com.twitter.android",
            "com.instagram.android",
            "com.google.android.gm"
    };

}
