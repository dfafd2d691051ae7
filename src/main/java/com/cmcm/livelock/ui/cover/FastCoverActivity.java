/*
 * Briefly shows the cached wallpaper as a full-screen cover, then hands off to DismissActivity.
 * onCreate calls startCover, which finishes at once if no cover is showing. Otherwise startCover
 * publishes itself in current, decodes and shows the bitmap, sets immersive window flags and posts
 * hideRunnable on the app's main handler. hideRunnable frees the bitmap, finishes without
 * animation and starts DismissActivity, and onDestroy removes any pending runnable.
 */
package com.cmcm.livelock.ui.cover;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.security.App;

public class FastCoverActivity extends Activity {
    public static FastCoverActivity current;
    private ImageView coverView;
    /**
     * Decoded in loadCover and recycled in hideCover; null when decoding failed or after
     * recycling.
     */
    private Bitmap coverBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        startCover();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().getMainHandler().removeCallbacks(hideRunnable);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void showCover() {
        coverView = (ImageView) findViewById(R.id.cq);
        loadCover();
        // A null bitmap from a failed decode just leaves the image empty.
        coverView.setImageBitmap(coverBitmap);
    }

    private void loadCover() {
        coverBitmap = BitmapFactory.decodeFile(CoverViewContainer.cacheWallpaper(this, false));
    }

    private void startCover() {
        if (!CoverState.isShowing()) {
            finish();
        } else {
            current = this;
            showCover();

            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();

            // Translucent bars and fullscreen are only requested from KITKAT on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                winParams.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                win.setAttributes(winParams);
            }

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The delay is 2000 ms, or 4000 ms on low-RAM devices.
            long delayTime = 2000;
            if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice()) {
                delayTime = 4000;
            }
            // Posted on the shared main handler, not on a view, so it is removed explicitly in
            // hideCover and onDestroy.
            App.getInstance().getMainHandler().postDelayed(hideRunnable, delayTime);
        }
    }

    final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            hideCover();
            DismissActivity.start(App.getInstance());
        }
    };

    final void hideCover() {
        coverView.setBackgroundResource(R.color.bt);
        // The image is cleared before recycling so the view does not draw a recycled bitmap.
        coverView.setImageBitmap(null);

        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }

        App.getInstance().getMainHandler().removeCallbacks(hideRunnable);

        finish();
        // Zero animations make the cover vanish instantly.
        overridePendingTransition(0, 0);
        current = null;
    }
}
