/*
 * Settings entry activity. On create it starts LockerService when the locker is enabled in
 * LiveLockSettings, shows view fk, and puts a SettingsMainFragment in container cr.
 * onActivityResult handles some results for request codes 1 and 2 itself and passes the rest to
 * super. onDestroy calls j.a(this).d().
 */
package com.cmcm.livelock.settings.ui;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.extra.j;
import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LiveLockSettings;
import com.cmcm.livelock.ui.cover.LockerService;

public class MainActivity extends AppCompatActivity {

    /**
     * Pass true when context is not an activity, because Android requires FLAG_ACTIVITY_NEW_TASK
     * to start an activity from a context that is not an activity.
     */
    public static void start(@NonNull Context context, boolean newTask) {
        Intent intent = new Intent(context, MainActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        initFragment();
    }

    //用于显示Setting Fragment
    private void initFragment() {
        startLockerIfEnabled();
        setLoadingVisibility(View.VISIBLE);

        SettingsMainFragment settingsMainFragment = new SettingsMainFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.cr, settingsMainFragment);
        // Commits even after state has been saved; in that case the transaction can be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setLoadingVisibility(int visibility) {
        View rootView = findViewById(R.id.fk);
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    private void startLockerIfEnabled() {
        LiveLockSettings settings = LiveLockSettings.getInstance();
        if (settings.isLockerEnabled()) {
            LockerService.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1: OK returns without calling super, and CANCELED finishes and then still
        // reaches super. Request 2: only OK returns early. Every other case reaches super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                return;
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        j.a(this).d();
    }
}
