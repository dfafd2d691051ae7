package com.cmcm.livelock.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.dialog.BaseGuideDialog;
import com.cmcm.livelock.ui.dialog.UINotificationGuideDialog;
import com.cmcm.livelock.ui.dialog.action.ActionCallback;
import com.cmcm.livelock.util.OverlayUtils;
import com.cmcm.livelock.util.blur.BlurHelper;
import com.cmcm.livelock.util.image.DialogHelper;

import d.f_2;
import d.g_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a guide over a blurred default image until overlay permission is held, then finishes with
 * RESULT_OK.
 */
public class PermissionActivity extends FixedAppCompatActivity  {
    private BaseGuideDialog guideDialog;

    private ViewGroup rootView;

    private ActionCallback dismissListener = new ActionCallback() {
        @Override
        public void onAction() {
            setResult(RESULT_OK);
            finish();
        }
    };

    private g_2 loadSubscription;

    private Bitmap defaultBitmap;

    /**
     * Returns whether it launched, so the caller can finish itself. It is started without a
     * request code, so the caller receives no result.
     */
    public static boolean launchIfNeeded(Context context) {
        boolean launch = false;
        if (LockerSettings.isLockerAvailable()) {
            Intent intent = new Intent(context, PermissionActivity.class);
            context.startActivity(intent);
            launch = true;
        }

        return launch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_);
        rootView = (ViewGroup) findViewById(R.id.ej);

        guideDialog = new UINotificationGuideDialog(rootView);
        refreshGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because the permission can change while this screen is in
        // the background.
        if (OverlayUtils.hasOverlayPermission(App.getAppContext())) {
            onPermissionGranted();
            finish();
        } else {
            refreshGuide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }

        if (guideDialog != null) {
            guideDialog.hide();
        }
        if (loadSubscription != null && !loadSubscription.d()) {
            loadSubscription.c();
        }
    }

    private void refreshGuide() {
        // With the permission already held, this finishes immediately instead of showing the
        // guide.
        if (OverlayUtils.hasOverlayPermission(App.getAppContext()) && dismissListener != null) {
            dismissListener.onAction();

            return;
        }

        if (guideDialog == null) {
            guideDialog = new UINotificationGuideDialog(rootView);
        }

        // A new image load starts only when the dialog is hidden and no previous load is held, or
        // the held one reports d().
        if (!guideDialog.isShowing() && (loadSubscription == null || loadSubscription.d())) {
            loadSubscription = loadDefaultImage().b(new f_2<Bitmap>() {
                @Override
                public void x_() {

                }

                @Override
                public void a(Throwable e) {
                    // If loading fails, the guide is still shown, just without a background image.
                    if (guideDialog != null) {
                        guideDialog.show(null, dismissListener);
                    }
                }

                @Override
                public void a(Bitmap b) {
                    if (guideDialog != null) {
                        guideDialog.show(b, dismissListener);
                    }
                }
            });
        }
    }

    private d.b_2<Bitmap> loadDefaultImage() {
        return d.b_2.a(new d.b_2.a_2<Bitmap>() {
            @Override
            public void a(f_2<? super Bitmap> resultSubscriber) {
                InputStream input = null;
                try {
                    // Once built, the blurred bitmap is reused until onDestroy recycles it.
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        resultSubscriber.a(defaultBitmap);
                        resultSubscriber.x_();
                        return;
                    }
                    AssetManager assetManager = App.getAppContext().getAssets();
                    input = assetManager.open("default_video_image.jpg");
                    Bitmap originBitmap = BitmapFactory.decodeStream(input);
                    Bitmap blur = BlurHelper.blurDefault(originBitmap);
                    // Only the blurred copy is kept; the decoded original is recycled right after
                    // blurring.
                    if (originBitmap != null && !originBitmap.isRecycled()) {
                        originBitmap.recycle();
                    }
                    defaultBitmap = blur;
                    resultSubscriber.a(blur);
                    resultSubscriber.x_();
                } catch (IOException e) {
                    e.printStackTrace();
                    resultSubscriber.a(e);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).b(d.g.a_2.b()).a(d.a.b.a_2.a());
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: the activity finishes only through the dialog's positive button,
        // and the result stays unset.
        DialogHelper.buildTextDialog(this, getString(R.string.bp), null,
                getString(R.string.ay), getString(R.string.bz), new DialogHelper.DialogActionAdapter() {
            @Override
            public void onPositive() {
                finish();
            }
        });
    }
}
