package com.cmcm.livelock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * Registered by AgencyActivity while it forwards to the system permission page; it notes when the
 * user gets past the system lock screen meanwhile.
 */
public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            SystemInfoLogger.writeLog("UserPresentReceiver", "user present");
        }
    }
}
