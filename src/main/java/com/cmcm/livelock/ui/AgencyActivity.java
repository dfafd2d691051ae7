/*
 * Shows nothing of its own: as soon as its window gets focus it opens the overlay permission
 * screen, schedules a notification guide one second later and starts a timer, then finishes. A
 * touch down also finishes it. While it lives it holds a receiver for ACTION_USER_PRESENT, which
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.cmcm.livelock.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.receiver.UserPresentReceiver;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.FixedAppCompatActivity;
import com.cmcm.livelock.settings.ui.activity.KNotificationGuideActivity;
import com.cmcm.livelock.util.OverlayUtils;
import com.cmcm.livelock.util.image.ThrottledTimerHolder;

public class AgencyActivity extends FixedAppCompatActivity {
    private UserPresentReceiver receiver;
    private int guideFromType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new UserPresentReceiver();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // guideFromType is read only when the intent carries extras. If the extras lack the
            // key it becomes -1, and with no extras at all it keeps its default 0.
            guideFromType = getIntent().getIntExtra("extra_msg_guide_from_type", -1);
        }
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            launchGuide();
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }


    /**
     * All three steps use the application instance as context, so the delayed launch still runs
     * after this activity has finished. FLAG_ACTIVITY_NEW_TASK is needed because that context is
     * not an activity.
     */
    private void launchGuide() {
        ActivityLauncher.startActivitySafely(App.getInstance(), OverlayUtils.getPermissionIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KNotificationGuideActivity.launch(App.getInstance(), 1, guideFromType);
            }
        }, 1000);
        ThrottledTimerHolder.getInstance().start(App.getInstance(), guideFromType);
    }
}
