/*
 * Shows a guide page that asks the user to turn on notification access and opens the system
 * permission settings on request. The type and is_from extras, read in onCreate, decide the window
 * shape, the summary text, whether a tick or a toggle is animated, and the value reported on
 * creation. Types 1 and 2 slide a panel in over a fading scrim on start and slide it out for 500
 * ms before the real finish. A panel tap opens settings for result 2000 and, 500 ms later, starts
 * another copy with type 1. Returning from settings closes the page once the permission check
 * passes.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.report.MessageNotiReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.widget.TickAnimator;
import com.cmcm.livelock.ui.cover.widget.TickView;
import com.cmcm.livelock.ui.cover.widget.ToggleView;
import com.cmcm.livelock.util.DeviceUtils;

public class KNotificationGuideActivity extends Activity implements View.OnClickListener {
    /**
     * Created in setupSwitchView during onCreate, started from onStart and cancelled in onStop, so
     * the animation runs only while the page is visible.
     */
    private TickAnimator switchController;

    private int type = 0;
    private int fromSource = 0;
    /**
     * Read from the "reOpenRight" extra; only type 1 uses it, to choose string dt over the
     * locale-dependent summary.
     */
    private boolean reOpenRight = false;
    /**
     * Chooses the tick view over the toggle; it is cleared for type 2, and for type 1 on API 23
     * and above.
     */
    private boolean showTick = true;

    /**
     * Used only by relaunchGuide to start another copy for a result. Type 1 adds
     * FLAG_ACTIVITY_NEW_TASK here, as it does in launch and launchFromFragment.
     */
    private static void startForResult(Activity activity, int type, int from, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, KNotificationGuideActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("is_from", from);
            if (type == 1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivityForResult(intent, requestCode);
        }

    }

    public static void launch(Context context, int type, int from) {
        if (context != null) {
            Intent intent = new Intent(context, KNotificationGuideActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("is_from", from);
            if (type == 1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(context, intent);
        }
    }

    public static void launchFromFragment(Fragment fragment, int type, int from, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(App.getInstance(), KNotificationGuideActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("is_from", from);
            if (type == 1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startFragmentForResultSafely(fragment, intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras must be present; otherwise type and source stay 0, the window keeps its
        // default shape and only the switch animation runs.
        if (intent != null && intent.hasExtra("type") && intent.hasExtra("is_from")) {
            type = getIntent().getIntExtra("type", 0);
            fromSource = getIntent().getIntExtra("is_from", 0);
            reOpenRight = intent.getBooleanExtra("reOpenRight", false);
        }
        setContentView(R.layout.a9);
        // A tap on the panel opens the permission settings (onClick); other taps close the page.
        findViewById(R.id.ec).setOnClickListener(this);
        // The report that follows maps source 2 to 3, 3 to 1, 1 to 2, 4 to 4 and any other value
        // to 0, always with a second value of 7.
        setupWindowForType(type);
        setupTextForType(type);
        // 将来源映射为上报的来源值
        MessageNotiReport.report(fromSource == 2 ? (byte) 3
                : fromSource == 3 ? (byte) 1
                : fromSource == 1 ? (byte) 2
                : fromSource == 4 ? (byte) 4
                : (byte) 0, (byte) 7);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (switchController != null) {
            switchController.cancel();
        }
    }

    /**
     * Types 1 and 2 play the enter animation, which also starts the switch animation; any other
     * type starts only the switch animation.
     */
    private void applyState(int type) {
        switch (type) {
            case 1:
            case 2:
                animateEnter();
                break;
            default:
                if (switchController != null) {
                    switchController.start();
                }

        }
    }

    /**
     * Returns true when an exit animation started, which tells finish to delay the real finish by
     * the same 500 ms.
     */
    private boolean animateExit(int type) {
        switch (type) {
            case 1:
            case 2: {
                View scrim = findViewById(R.id.eb);
                View panel = findViewById(R.id.ec);
                scrim.animate().alpha(0).setDuration(500).start();
                panel.animate().translationY(panel.getHeight())
                        .setDuration(500).start();
                return true;
            }
            default:
                return false;
        }
    }

    private void animateEnter() {
        final View root = findViewById(R.id.ea);
        final View scrim = findViewById(R.id.eb);
        final View panel = findViewById(R.id.ec);
        // Runs in the first pre-draw pass, once the panel has been measured, so getHeight gives
        // the real distance to slide up from. The listener removes itself, so it fires once per
        // onStart.
        ViewTreeObserver.OnPreDrawListener drawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrim.setAlpha(0);
                scrim.animate().alpha(1).setDuration(500).start();
                panel.setTranslationY(panel.getHeight());
                panel.animate().translationY(0)
                        .setDuration(500).start();
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        root.getViewTreeObserver().addOnPreDrawListener(drawListener);
        if (switchController != null) {
            switchController.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyState(type);
    }

    private void finishNow() {
        super.finish();
    }

    @Override
    public void finish() {
        if (animateExit(type)) {
            // finishNow calls super.finish directly. Calling finish from the runnable would start
            // the exit animation and post another delay again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishNow();
                }
            }, 500);
        } else {
            super.finish();
        }
    }

    private void setupWindowForType(int type) {
        switch (type) {
            case 1:
            case 2:
                // -1 and -2 are the match-parent and wrap-content layout constants, so the window
                // spans the full width and takes the panel's height, with window dimming turned
                // off.
                getWindow().setLayout(-1, -2);
                getWindow().setDimAmount(0);
                break;
        }
    }

    private void setupTextForType(int type) {
        switch (type) {
            case 1: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showTick = false;
                }
                TextView summary = (TextView) findViewById(R.id.ed);
                summary.setText(reOpenRight ? getResources().getString(R.string.dt) : getSummaryText());
                break;
            }
            case 2: {
                showTick = false;
                TextView summary = (TextView) findViewById(R.id.ed);
                summary.setTypeface(Typeface.DEFAULT_BOLD);
                summary.setText(R.string.dp);
            }
        }
        setupSwitchView();
    }

    private void setupSwitchView() {
        View group = findViewById(R.id.ei);
        ToggleView toggle = (ToggleView) findViewById(R.id.eg);
        TickView tick = (TickView) findViewById(R.id.eh);
        // Only one of tick and toggle is made visible. The TickAnimator gets the same choice and
        // is bound to the group and to both views.
        if (showTick) {
            tick.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.VISIBLE);
        }
        switchController = new TickAnimator(showTick);
        switchController.bind(group, tick, toggle);
    }

    private CharSequence getSummaryText() {
        String fullMessage = getResources().getString(R.string.ft);
        CharSequence message = fullMessage;
        // The summary string is parsed as HTML only when the language is zh or null; other
        // languages show the raw string.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (language != null) {
            if (language.equals("zh")) {
                message = Html.fromHtml(fullMessage);
            }
        } else {
            message = Html.fromHtml(fullMessage);
        }
        return message;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed end the page on finger down. Returning true consumes
        // every event, so none reach the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        try {
            // If starting settings throws, the exception is printed and the guide is not
            // relaunched, because relaunchGuide follows in the same try.
            startActivityForResult(DeviceUtils.getPermissionSettingIntent(), 2000);
            relaunchGuide();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void relaunchGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The new copy uses type 1 and request code 1, so it shows the slide-in panel and
                // the type 1 summary.
                KNotificationGuideActivity.startForResult(KNotificationGuideActivity.this, 1,
                        fromSource, 1);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        try {
            // Default Back handling normally ends in finish while type still holds its value, so
            // the exit animation plays. Type is reset to 0 afterwards, so any later finish ends
            // immediately.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        type = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent allowIntent) {
        super.onActivityResult(requestCode, resultCode, allowIntent);
        if (requestCode == 2000) {
            // Only the settings request is handled; if permission is still missing, the page stays
            // open.
            if (DeviceUtils.hasNotificationPermission(this)) {
                finish();
            }
        }
    }
}
