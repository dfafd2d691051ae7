/*
 * Hosts the main settings screen: onCreate sets the window flags, inflates the layout and drawer,
 * builds the fragment switcher, then routes the launching intent's "tab_position" extra and
 * "start_activity" action to a tab or another screen, and onNewIntent repeats that routing. It
 * registers on the default EventBus, where a VideoThumbnail event opens a blurred, full-screen
 * cover panel over the root layout and a UiPlaceholder event toggles the drawer. currentTab is
 * shared by intent handling, tab switching and window focus, so regaining focus re-applies the
 * last tab, except for the first focus after creation. onResume and onStop flip the started flag
 * in LockerSettings and pause or resume the video preloader.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.FeedbackActivity;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.download.CategoryManager;
import com.cmcm.livelock.download.MarketVideoLoaderManager;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.holder.VideoThumbnail;
import com.cmcm.livelock.login.FacebookLoginManager;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.preload.VideoPreLoaderService;
import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.report.TipsReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.c.FragmentSwitcher;
import com.cmcm.livelock.settings.c.MainPresenter;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.panel.BasePanel;
import com.cmcm.livelock.ui.cover.panel.PanelController;
import com.cmcm.livelock.ui.drawer.DrawerController;
import com.cmcm.livelock.ui.placeholder.UiPlaceholder;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.blur.EmptyBlurCallback;
import com.cmcm.livelock.util.image.DialogHelper;

import de.greenrobot.event.EventBus;

public class MainActivity extends FixedAppCompatActivity implements DrawerController.AvatarClickListener {
    private PanelController coverView;

    private RelativeLayout rootLayout;

    private DrawerController lockScreenController;

    /**
     * Last requested tab: 0 or 2 from switchTab, or any value read from the "tab_position" extra;
     * onWindowFocusChanged switches back to it.
     */
    private int currentTab;

    private FragmentSwitcher settingsNavigator;

    /**
     * Set true at the end of setupListeners so the first focus gain after creation does not repeat
     * the switch handleIntent just made; that gain clears it.
     */
    private boolean ignoreFocus;

    /**
     * The "extra_source" value of the current intent, passed on to the video store and reset to 0
     * in onDestroy.
     */
    private int source;

    private FacebookLoginManager loginManager;

    private final String userLoginKey = "userLogin";

    /**
     * System UI flags read at the end of onCreate, after setupWindowFlags; enterFullScreen adds
     * flags on top of them and hideCover restores them.
     */
    private int savedUiVisibility;

    /**
     * Keeps showGuideDialog from stacking a second dialog while one is up; either dialog button
     * clears it.
     */
    private boolean guideShowing = false;

    /**
     * When exported is true, NEW_TASK and CLEAR_TOP are added, NEW_TASK being what a launch from a
     * non-activity context needs; extras, if any, are copied onto the intent.
     */
    public static void start(@NonNull Context context, Bundle extras,
            boolean exported) {
        Intent intent = new Intent(context, MainActivity.class);
        if (exported) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must replace the stored one first, or
        // the old extras would be routed again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the framework from restoring fragments;
        // with the empty onRestoreInstanceState the screen is always rebuilt from the intent.
        super.onCreate(null);
        setupWindowFlags();
        setupLayout();
        setupListeners();

        startLockerIfNeeded();

        // The check means a second register call is never made for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The permission screen's result comes back as request code 1: cancelled closes this
        // activity (see onActivityResult).
        PermissionActivity.launchIfNeeded(this);

        // Read after setupWindowFlags, so the saved flags include LAYOUT_FULLSCREEN and hideCover
        // returns to that state rather than to plain defaults.
        savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    /**
     * Action codes: 3 opens settings, 7 feedback, 4 shows tab 0 then the video store for result 3,
     * 2 opens favorites for result 3, 5 selects tab 2, 6 switches to tab 0 with the extras; -1 (no
     * extra) and other codes do nothing.
     */
    private void handleAction(int action, Bundle extras) {
        if (action == -1) {
            return;
        }
        switch (action) {
            case 3:
                Intent setting = new Intent(this, SettingsActivity.class);
                ActivityLauncher.startActivitySafely(this, setting);
                break;
            case 7:
                Intent feedback = new Intent(this, FeedbackActivity.class);
                ActivityLauncher.startActivitySafely(this, feedback);
                break;
            case 4:
                showDefaultTab();
                openVideoStore(3);
                break;

            case 2:
                Intent favorite = new Intent(this, FavoriteActivity.class);
                startActivityForResult(favorite, 3);
                break;
            case 5:
                selectTab(2);
                break;

            case 6:
                switchTab(0, extras);
                break;
            default:
                break;
        }
    }

    /**
     * On KitKat and older the status bar is made translucent; on all versions the layout extends
     * under the status bar.
     */
    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved state is deliberately ignored.
    }

    /**
     * Any Throwable while inflating or building the drawer kills this process, instead of going on
     * with rootLayout or lockScreenController unset.
     */
    private void setupLayout() {
        try {
            setContentView(R.layout.a6);

            rootLayout = (RelativeLayout) findViewById(R.id.e3);

            lockScreenController = new DrawerController(this);
            lockScreenController.init();
        } catch (Throwable e) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only focus gains matter; losses are ignored, and nothing is switched before
        // settingsNavigator exists.
        if (hasFocus) {
            if (ignoreFocus) {
                ignoreFocus = false;
            } else if (settingsNavigator != null) {
                settingsNavigator.switchTo(currentTab);
            }
        }
    }

    private void setupListeners() {

        // Returning false consumes no touch, so events still go to the view's normal handling.
        findViewById(R.id.e7).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Must be created before handleIntent, because every tab switch is skipped while
        // settingsNavigator is null.
        settingsNavigator = new MainPresenter(getSupportFragmentManager());
        handleIntent();

        loginManager = new FacebookLoginManager(this);
        ignoreFocus = true;
    }

    /**
     * Extras are applied before the action, so the action can override the tab: with tab_position
     * 2 and start_activity 6 the screen ends on tab 0 with those extras. An intent without extras
     * shows tab 0, and its action defaults to -1.
     */
    private void handleIntent() {
        Intent intent = getIntent();

        if (intent == null) {
            showDefaultTab();
            return;
        }

        Bundle args = intent.getExtras();

        source = intent.getIntExtra("extra_source", 0);
        int action = intent.getIntExtra("start_activity", -1);

        handleExtras(args);
        handleAction(action, args);
    }

    private void selectTab(int position) {
        switchTab(position, null);
    }

    /**
     * The position is stored even when unsupported, so focus will restore it; only 0 and 2 send a
     * report and switch fragments.
     */
    private void switchTab(int position, Bundle bundle) {
        currentTab = position;
        switch (position) {
            case 0:
                HomepageReport.report((byte) 18);
                if (settingsNavigator != null) {
                    settingsNavigator.switchTo(0, bundle);
                }
                break;
            case 2:
                HomepageReport.report((byte) 17);
                if (settingsNavigator != null) {
                    settingsNavigator.switchTo(2, bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A requestCode of -1 starts the store without waiting for a result.
     */
    private void openVideoStore(int requestCode) {
        Intent store = new Intent(this, VideoMediaStoreActivity.class);
        store.putExtra("extra_source", source);
        if (requestCode != -1) {
            startActivityForResult(store, requestCode);
        } else {
            startActivity(store);
        }
    }

    /**
     * Without extras the default tab is shown; otherwise "tab_position" (default 0) becomes
     * currentTab.
     */
    private void handleExtras(Bundle args) {
        if (args == null) {
            showDefaultTab();
            return;
        }

        currentTab = args.getInt("tab_position", 0);
        if (settingsNavigator != null) {
            settingsNavigator.switchTo(currentTab);
        }
    }

    private void showDefaultTab() {
        if (settingsNavigator != null) {
            settingsNavigator.switchTo(0);
        }
    }

    private void startLockerIfNeeded() {
        if (LockerSettings.getInstance().isNewLockerEnabled()) {
            LockerService.startLockerService(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The guide dialog appears only while the screen is unlocked and the new locker is off.
        if (!DisplayUtil.isScreenLocked() && !LockerSettings.getInstance()
                .isNewLockerEnabled()) {
            showGuideDialog();
        }
        HomepageReport.report((byte) 1);

        // After a system language change, categories and market downloads are reset once and the
        // flag is cleared, so later resumes skip this.
        if (LockerSettings.getInstance().isSystemLanguageChanged()) {
            resetDownloads();
            LockerSettings.getInstance().setSystemLanguageChanged(false);
        }

        LockerSettings.getInstance().setMainActivityStarted(true);
        VideoPreLoaderService.sendPauseCommand();
    }

    private void resetDownloads() {
        CategoryManager.getInstance().release();
        MarketVideoLoaderManager.getInstance().reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the login manager first, including the code 100001 from
        // onAvatarClick.
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
        // Request 1 is the permission screen: OK returns at once, cancel closes this activity too,
        // other codes fall through. Request 2 returns only on OK; request 3 re-shows tab 0;
        // everything left reaches super.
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

        if (requestCode == 3) {
            showDefaultTab();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the cover; only when the navigator cannot go back
        // does the default back handling run.
        if (lockScreenController.isDrawerOpen()) {
            lockScreenController.closeDrawer();
        } else if (coverView != null && coverView.isShown()) {
            hideCover();
        } else if (!settingsNavigator.canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Incomplete files are deleted and both bus registrations are dropped when this activity
        // is destroyed.
        source = 0;
        com.android.volley.extra.h.a(this).d();
        LockerFileUtils.clearIncompleteFiles();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        lockScreenController.unregisterBus();
    }

    /**
     * Negative opens feedback and closes this screen; positive turns the new locker on and starts
     * its service with the application context.
     */
    private void showGuideDialog() {
        if (!guideShowing) {
            TipsReport.report((byte) 3);
            DialogHelper.showBackConfirm(this, new DialogHelper.DialogActionAdapter() {
                @Override
                public void onNegative() {
                    TipsReport.report((byte) 2);
                    guideShowing = false;
                    FeedbackActivity.start(MainActivity.this);
                    finish();
                }

                @Override
                public void onPositive() {
                    TipsReport.report((byte) 1);
                    guideShowing = false;
                    LockerSettings.getInstance().setScreenLowButWantToUse(true);
                    LockerSettings.getInstance().setLockerEnableNew(true);
                    LockerService.startLockerService(App.getInstance());
                }
            });
            guideShowing = true;
        }
    }

    /**
     * Called on the main thread by EventBus for every posted event; a thumbnail opens the cover
     * only when both its video and bitmap are present.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof VideoThumbnail) {
            VideoThumbnail thumbnail = (VideoThumbnail) event;
            if (thumbnail != null && thumbnail.getVideo() != null && thumbnail.getBitmap() != null) {
                showCover(thumbnail.getVideo(), thumbnail.getBitmap());
            }
        } else if (event instanceof UiPlaceholder) {
            lockScreenController.toggleDrawer();
        }
    }

    /**
     * The panel is built once on first use and reused; closing it or changing the video both hide
     * it.
     */
    private void showCover(@NonNull final VideoInfo video, @NonNull Bitmap thumb) {

        if (coverView == null) {
            coverView = new PanelController(rootLayout, true);
            coverView.setListener(new BasePanel.Listener() {
                @Override
                public void onClose() {
                    hideCover();
                }

                @Override
                public void onVideoChanged(VideoInfo info) {
                    hideCover();
                }
            });
        }

        showVideoInfo(video, thumb);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LockerSettings.getInstance().setMainActivityStarted(false);
        VideoPreLoaderService.sendResumeCommand();
    }

    public void showVideoInfo(final VideoInfo info, Bitmap thumb) {
        // The blurred bitmap is set and full-screen entered before show; if no cover panel exists
        // when the blur finishes, nothing happens.
        BlurHelper.blurAsyncDefault(thumb, new EmptyBlurCallback() {
            @Override
            public void onBlurResult(Bitmap blurBitmap, int seq) {
                if (coverView != null) {
                    coverView.setBlurBitmap(blurBitmap);
                    enterFullScreen();
                    coverView.show(info, true);
                }
            }
        });
    }

    private void enterFullScreen() {
        // Adds hidden navigation, full screen and sticky immersive mode on top of the flags saved
        // in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.hide();
            // Restoring savedUiVisibility undoes exactly what enterFullScreen added.
            getWindow().getDecorView()
                    .setSystemUiVisibility(savedUiVisibility);
        }

    }

    @Override
    public void onAvatarClick() {
        // Login starts only for a logged-out account; its result returns through onActivityResult
        // to the login manager.
        if (!Account.getInstance().isLoggedIn()) {
            LoginReport.report((byte) 1);
            loginManager.login(this, true, true, 100001);
        }
    }
}
