/*
 * Fragment that shows a blurred background sized to the screen once CoverManager reports state 0.
 * A click on view cy sends the user to the system security settings. On any result it checks again
 * whether the system lock is enabled. If the lock is off, it reports a stat and finishes the host
 * activity; either way it stores the opposite of that check through setSystemLockClosed. The
 * request code 1 is not compared on return, so every result delivered here triggers the check.
 */
package com.cmcm.livelock.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bitmap.BitmapLoader;
import com.cmcm.livelock.common.ActivityUtil;
import com.cmcm.livelock.config.LiveLockSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.stats.StatsReporter2;
import com.cmcm.livelock.ui.SplashActivity;
import com.cmcm.livelock.ui.cover.CoverChecker;
import com.cmcm.livelock.ui.cover.manager.CoverListener;
import com.cmcm.livelock.ui.cover.manager.CoverManager;
import com.cmcm.livelock.util.PackageUtil;
import com.cmcm.livelock.util.blur.BlurHelper;

public class CloseSystemPWFragment extends android.app.Fragment {

    private VolleyImageView photoView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startSystemLockSetup();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.a5, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cy).setOnClickListener(clickListener);

        photoView = (VolleyImageView) view.findViewById(R.id.cx);
        CoverManager bgMgr = CoverManager.getInstance();
        // Only state 0 loads the background; other states are ignored. The listener is set before
        // start(), so a state reported while start() runs can reach it.
        bgMgr.setListener(new CoverListener() {
            @Override
            public void onCoverChanged(int state) {
                if (state == 0) {
                    loadBlurredBackground();
                }
            }
        });
        bgMgr.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void loadBlurredBackground() {
        // The image is decoded at full screen width and height from the application context. The
        // null check covers a callback that arrives before onViewCreated has found the view.
        Bitmap bitmap = BitmapLoader.decode(BlurHelper.getBlurredImage(), true, ActivityUtil.getScreenWidth(App.getInstance()), ActivityUtil.getScreenHeight(App.getInstance()));
        if (photoView != null) {
            photoView.setImageBitmap(bitmap);
        }
    }

    final void startSystemLockSetup() {
        StatsReporter2.report((byte) 9);
        Intent intent = PackageUtil.getSecuritySettingsIntent(App.getInstance());
        // If activity not resolve, we redirect to SplashActivity.
        if (!ActivityUtil.isIntentAvailable(App.getInstance(), intent)) {
            // When no activity resolves the security settings intent, the splash screen is started
            // instead, still with request code 1.
            Intent fallbackIntent = new Intent(App.getInstance(), SplashActivity.class);
            intent = fallbackIntent;
        }
        ActivityUtil.startActivityForResult(this, intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Skips the check when the fragment is detached or its activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            // Example: the user turned the system lock off, so ok is false. Stat 10 is reported,
            // the activity finishes and the closed flag is stored as true. If the lock is still
            // on, the flag is stored as false and the activity stays.
            boolean ok = CoverChecker.isSystemLockEnabled(activity);
            if (!ok) {
                StatsReporter2.report((byte) 10);
                activity.finish();
            }
            LiveLockSettings.getInstance().setSystemLockClosed(!ok);
        }
    }
}
