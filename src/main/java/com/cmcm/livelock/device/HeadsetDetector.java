/*
 * Reports whether a wired headset is plugged in through AudioManager and returns false if the
 * service lookup or the call throws.
 */
package com.cmcm.livelock.device;

import android.content.Context;
import android.media.AudioManager;

public class HeadsetDetector {
    @SuppressWarnings("deprecation")
    public static boolean isWiredHeadsetConnected(Context context) {

        boolean result = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            result = audioManager.isWiredHeadsetOn();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
