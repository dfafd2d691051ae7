/*
 * Shows a full-screen, immersive activity over a showing cover, which closes when its view is
 * tapped. onCreate sets the window flags and, if no cover is showing, finishes at once; otherwise
 * it publishes itself in current. The static start launches it from any Context, dismiss finishes
 * the published instance, and onDestroy clears current.
 */
package com.cmcm.livelock.ui.cover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.livelock.R;

@SuppressLint("InlinedApi")
public class DismissActivity extends Activity {
    public static DismissActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Only releases before KITKAT_WATCH get the flags to dismiss the keyguard and show over
        // the lock screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            winParams.flags |= (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // XOR clears the two translucency bits here only because they were set just above, so
            // they end up off on these releases.
            winParams.flags ^= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        win.setAttributes(winParams);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Tapping this view closes the activity; an exception from finish is printed, not thrown.
        findViewById(R.id.co).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When no cover is shown the activity closes right away and current is left untouched.
        if (!CoverState.isShowing()) {
            finish();
        } else {
            // On M and later, translucency is replaced by transparent, app-drawn bar backgrounds,
            // with content laid out under both bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            current = this;
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps a newer instance that has since taken the field.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, DismissActivity.class);
            // NEW_TASK lets a non-Activity context, such as the application object
            // FastCoverActivity passes, start this.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        if (DismissActivity.current != null) {
            // Clearing the field right away makes a repeat call a no-op, and onDestroy then sees
            // that current is no longer this instance.
            DismissActivity.current.finish();
            DismissActivity.current = null;
        }
    }
}
