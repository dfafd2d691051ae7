/*
 * Starts the locker service in forced mode when the new-locker setting is on, and otherwise does
 * nothing.
 */
package com.cmcm.livelock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.LockerService;

/**
 * boot completed receiver.
 */
public class BootCompleted extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LockerSettings.getInstance().isNewLockerEnabled()) {
            // Uses the App instance as the context rather than the receiver's context.
            LockerService.startLockerServiceForce(App.getInstance());
        }
    }
}
