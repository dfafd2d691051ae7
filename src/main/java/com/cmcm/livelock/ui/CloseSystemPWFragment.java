/*
 * Shows a screen whose clickable view opens the system lock settings, or SplashActivity when no
 * activity can handle that intent. When the user comes back, it checks whether the system lock is
 * still enabled: if it is not, it reports code 10 and finishes the host activity, and it always
 * saves the outcome in AppSettings. Once the view exists, it registers a listener on the shared
 * CoverManager and starts it. A result of 0 captures the screen, blurs it and shows it in the
 * image view. onDestroyView removes that listener and drops the image view.
 */
package com.cmcm.livelock.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.common.IntentUtils;
import com.cmcm.livelock.image.BlurUtils;
import com.cmcm.livelock.report.StatReporter;
import com.cmcm.livelock.settings.AppSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.SplashActivity;
import com.cmcm.livelock.ui.cover.LockPermissionChecker;
import com.cmcm.livelock.ui.cover.manager.CheckResultListener;
import com.cmcm.livelock.ui.cover.manager.CoverManager;
import com.cmcm.livelock.util.IntentFactory;
import com.cmcm.livelock.util.blur.ScreenCapture;

/**
 * Close system pw fragment
 *
 */

public class CloseSystemPWFragment extends Fragment {

    private VolleyImageView imageView;

    /**
     * One listener instance, kept in a field, is attached to the clickable view in onViewCreated.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSystemSettings();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the fragment framework attaches the view rather than the
        // inflater.
        return inflater.inflate(R.layout.a3, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.co).setOnClickListener(clickListener);

        imageView = (VolleyImageView) view.findViewById((R.id.cn));
        final CoverManager coverManager = CoverManager.getInstance();
        // This replaces any listener already on the CoverManager singleton. Only result 0 loads
        // the blurred background; any other value is ignored.
        coverManager.setListener(new CheckResultListener() {
            @Override
            public void onResult(int cheickResult) {
                if (cheickResult == 0) {
                    loadBlurredBackground();
                }
            }
        });
        // The listener is set before start, so a result that start delivers reaches this fragment.
        coverManager.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clearing the singleton's listener stops it from calling back into this fragment after
        // the view is gone. The null imageView makes any later loadBlurredBackground skip setting
        // the bitmap.
        CoverManager.getInstance().setListener(null);
        imageView = null;
        super.onDestroyView();
    }

    /**
     * The capture is blurred to the screen width and height of the application context. The
     * capture and blur still run when the view is gone; only setting the bitmap is skipped.
     */
    final void loadBlurredBackground() {
        final Bitmap cacheBitmap = ScreenCapture.capture();
        Bitmap blurBitmap = BlurUtils.blur(cacheBitmap, true, IntentUtils.getScreenWidth(App.getInstance()),
                IntentUtils.getScreenHeight(App.getInstance()));
        if (imageView != null) {
            imageView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * Reports code 9 and prefers the lock settings intent, falling back to SplashActivity when
     * IntentUtils finds no handler. Request code 1 is not checked in onActivityResult.
     */
    final void openSystemSettings() {
        StatReporter.report((byte) 9);
        // open system settings
        final Intent intent = IntentFactory.createLockSettingsIntent(App.getInstance());
        final Intent intent2 = IntentUtils.isIntentAvailable(App.getInstance(), intent) ? intent : new Intent(App.getInstance(), SplashActivity.class);
        IntentUtils.safeStartActivityForResult(this, intent2, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are ignored here; only the current system lock state decides
        // the outcome, and only while the activity is alive and not finishing.
        final Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            final boolean granted = LockPermissionChecker.isSystemLockEnabled(activity);
            if (!granted) {
                // close it
                StatReporter.report((byte) 10);
                activity.finish();
            }
            // Stores true when the lock is now off, for example after the user turned it off in
            // settings, and false when it is still on.
            AppSettings.getInstance().setSystemPasswordClosed(!granted);
        }
    }
}
