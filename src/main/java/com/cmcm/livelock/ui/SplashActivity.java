/*
 * Runs one-time startup work and then hands off to MainActivity. On the first launch recorded in
 * ContentSettings, it starts LockerService if LockerSettings has the new locker enabled. It then
 * clears the first-open flag. Every launch ends by starting MainActivity and finishing itself.
 */
package com.cmcm.livelock.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.settings.ui.activity.FixedAppCompatActivity;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.ui.cover.LockerService;

import java.lang.ref.WeakReference;

public class SplashActivity extends FixedAppCompatActivity {

    private SplashHandler handler;

    private static class SplashHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<SplashActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (msg.what == 1) {
                activity.openMainActivity(activity);
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        performStartup();
    }

    private void performStartup() {
        ContentSettings settings = ContentSettings.getInstance();
        if (settings.isFirstOpenMainActivity()) {
            LockerSettings lockerSettings = LockerSettings.getInstance();
            if (lockerSettings.isNewLockerEnabled()) {
                LockerService.startLockerService(this);
            }
            // The flag is cleared even when the locker is disabled, so later launches skip this
            // check entirely.
            settings.setFirstOpenMainActivity(false);
        }

        openMainActivity(this);
    }

    private void openMainActivity(Context context) {
        MainActivity.start(context, null, true);

        // Finishing here keeps this screen out of the back stack, so Back from MainActivity does
        // not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeMessages(1);
        }
    }
}
