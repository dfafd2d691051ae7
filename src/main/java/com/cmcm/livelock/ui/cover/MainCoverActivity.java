/*
 * Hosts the lock-screen cover as a full-screen activity whose content is a CoverViewContainer.
 * startCover and resumeCover launch it in a new task without animation, passing show, force,
 * phoneOff and an optional intent as extras. onStart hands those extras to the container, and
 * onResume starts the view when show is set. The static instance field points at the live activity
 * so hideCover can finish it from anywhere, and the view layer changes window flags through a
 * weakly held event bridge.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.FixedAppCompatActivity;
import com.cmcm.livelock.ui.cover.base.ViewEventListener;
import com.cmcm.livelock.util.LogUtil;

import java.lang.ref.WeakReference;

public class MainCoverActivity extends FixedAppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
     * newer instance created before the old one is destroyed stays reachable.
     */
    public static MainCoverActivity instance;


    private CoverViewContainer coverView;

    public static void hideCover() {
        MainCoverActivity instance = MainCoverActivity.instance;
        if (instance != null) {
            instance.finishCover();
            LogUtil.info("MainCoverActivityTAG", "hide, activity != null "
                    + instance.toString() + " activity.isFinishing() : "
                    + instance.isFinishing());
        } else {
            LogUtil.info("MainCoverActivityTAG", "hide, activity == null");
        }
    }

    /**
     * Sets or clears the bits in which to match turn. Passing which as the mask to setFlags
     * changes only those bits. For example, with which = 4, turn true and the bit clear, the XOR
     * is true and the bit is set; if the bit is already set, nothing happens.
     */
    private void updateCoverFlag(View clickView, int which, boolean turn) {
        LogUtil.info("MainCoverActivityTAG", "updateCover, turn: " + turn
                +", before flag: "+getWindow().getAttributes().flags);

        // Only touch the window when the flag's current state differs from the requested one
        if (((getWindow().getAttributes().flags & which) != 0) ^ turn) {
            // When clearing, which ^ -1 is the bitwise complement, and masking it with which
            // leaves those bits at 0; for which = 4, ~4 & 4 = 0.
            getWindow().setFlags(turn ? which : (which ^ -1), which);
            LogUtil.info("MainCoverActivityTAG", "updateCover, turn: "
                    + turn + ", after flag: " + getWindow().getAttributes().flags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info("MainCoverActivityTAG", "onCreate ...");
        configureWindow();
        instance = this;
        LogUtil.info("MainCoverActivityTAG", "onCreate ... " + instance.toString());
        // The container gets the application context and a bridge back to this activity, and is
        // shown before its root view becomes the content.
        coverView = new CoverViewContainer(getApplicationContext(), new ActivityEventBridge(this));
        coverView.show();
        setContentView(coverView.rootView);
    }

    /**
     * Extras default to false, or null for the intent. Because this runs from onStart, each start
     * uses whatever intent onNewIntent last stored.
     */
    private void showFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean show = intent.getBooleanExtra("show", false);
            boolean force = intent.getBooleanExtra("force", false);
            boolean phoneOff = intent.getBooleanExtra("phoneOff", false);
            Intent extraIntent = intent.getParcelableExtra("extraIntent");
            coverView.onAttachToController(show, force, phoneOff, extraIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.info("MainCoverActivityTAG", "onStart, ");
        showFromIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.info("MainCoverActivityTAG", "onStop, ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("MainCoverActivityTAG", "onDestroy");
        // The container's cover is removed and hidden before the static reference is dropped.
        coverView.removeCover(0,null);
        coverView.refreshPlayer();
        coverView.hide();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info("MainCoverActivityTAG", "onNewIntent");
        // setIntent lets the next onStart and onResume, which read getIntent(), see the new
        // extras.
        setIntent(intent);
        coverView.logIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info("MainCoverActivityTAG", "onPause");
        coverView.onStopShowView(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the show extra decides whether the view starts here; force and phoneOff are read
        // only in onStart.
        boolean show = super.getIntent().getBooleanExtra("show", false);
        LogUtil.info("MainCoverActivityTAG", "onResume, "
                + "show: " + show + ", status: " + CoverState.getState());

        if (show) {
            coverView.onStartShowView(false);
        }
    }

    private void configureWindow() {
        Window mWindow = this.getWindow();
        WindowManager.LayoutParams localLayoutParams = mWindow.getAttributes();
        if (Build.VERSION.SDK_INT >= 23) {
            mWindow.setNavigationBarColor(0);
            // Assigning flags replaces every existing window flag rather than adding to them.
            localLayoutParams.flags = 0x84080400;
        } else {
            localLayoutParams.flags = 0x0C080400;
        }
        mWindow.setAttributes(localLayoutParams);
        View decorView = mWindow.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setFitsSystemWindows(true);
    }

    public boolean isCoverShowing() {
        return coverView.isShowing();
    }

    private void finishCover() {
        LogUtil.info("MainCoverActivityTAG", "finishActivity() start");
        finish();
        // overridePendingTransition(0, 0) after finish removes the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back pauses the container instead of finishing the
        // activity.
        coverView.onPause();
    }

    /**
     * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed. These
     * extras are the ones onStart and onResume read.
     */
    public static void startCover(boolean show, boolean force, boolean phoneOff, Intent extraIntent) {
        LogUtil.info("MainCoverActivityTAG", "start Cover, bshow: " + show);
        Intent intent = new Intent();
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        intent.setClass(App.getInstance(), MainCoverActivity.class);
        intent.putExtra("show", show);
        intent.putExtra("force", force);
        intent.putExtra("phoneOff", phoneOff);
        intent.putExtra("extraIntent", extraIntent);
        ActivityLauncher.startActivitySafely(App.getInstance(), intent);
    }

    /**
     * Sets only show, so onStart passes force and phoneOff as false and the intent as null.
     */
    public static void resumeCover(boolean show) {
        Intent intent = new Intent();
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        intent.setClass(App.getInstance(), MainCoverActivity.class);
        intent.putExtra("show", show);
        LogUtil.info("MainCoverActivityTAG", "resume cover");
        ActivityLauncher.startActivitySafely(App.getInstance(), intent);
    }

    /**
     * Holds the activity weakly so the container can't keep a destroyed activity alive. Only
     * toggle events act, by changing window flags; long-press and select are ignored.
     */
    private static class ActivityEventBridge implements ViewEventListener {
        private WeakReference<MainCoverActivity> activityRef;

        public ActivityEventBridge(MainCoverActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onItemLongPressed(View arg0, int arg1) {
        }


        @Override
        public void onItemSelected(View arg0, int arg1) {
        }


        @Override
        public void onItemToggled(View arg0, int arg1, boolean arg2) {
            MainCoverActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateCoverFlag(arg0, arg1, arg2);
            }
        }
    }
}
