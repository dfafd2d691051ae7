/*
 * Asks for the overlay permission on first run, started by MainActivity with request code 1. It
 * loads a bundled asset image, blurs it on an io thread, caches it in defaultBitmap and shows the
 * guide dialog with it on the main thread; a read failure shows the dialog without an image. Each
 * onResume re-checks the permission: once it is granted the screen sets RESULT_OK and finishes.
 * Leaving through the back confirmation sets no result, so the caller gets RESULT_CANCELED and
 * closes as well.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.app.Activity;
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;

public class PermissionActivity extends FixedAppCompatActivity  {
    private BaseGuideDialog guideDialog;

    private ViewGroup rootView;

    /**
     * Handed to the guide dialog and also called directly by refreshGuide when the permission is
     * already granted; it reports success and closes the screen.
     */
    private ActionCallback dismissListener = new ActionCallback() {
        @Override
        public void onAction() {
            setResult(RESULT_OK);
            finish();
        }
    };

    private Subscription loadSubscription;

    private Bitmap defaultBitmap;

    /**
     * Returns whether it launched. It is started for result with request code 1.
     */
    public static boolean launchIfNeeded(Activity activity) {
        boolean launch = false;
        // Only LockerSettings.isFirstRun decides; on later runs nothing starts and false is
        // returned.
        if (LockerSettings.isFirstRun()) {
            Intent intent = new Intent(activity, PermissionActivity.class);
            activity.startActivityForResult(intent, 1);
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
        // Also runs when returning from the system permission screen, so granting there closes
        // this screen with RESULT_OK.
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

        // Releases the cached blurred image, hides the dialog, and unsubscribes a load still in
        // progress so its callbacks stop reaching the dialog.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }

        if (guideDialog != null) {
            guideDialog.hide();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    private void onPermissionGranted() {
        setResult(RESULT_OK);
    }

    /**
     * A granted permission skips the dialog entirely and finishes through dismissListener;
     * otherwise the dialog is created on demand before an image load is considered.
     */
    private void refreshGuide() {
        if (OverlayUtils.hasOverlayPermission(App.getAppContext()) && dismissListener != null) {
            dismissListener.onAction();

            return;
        }

        if (guideDialog == null) {
            guideDialog = new UINotificationGuideDialog(rootView);
        }

        // A new image load starts only when the dialog is hidden and no previous load is held, or
        // the held one is unsubscribed.
        if (!guideDialog.isShowing() && (loadSubscription == null || loadSubscription.isUnsubscribed())) {
            loadSubscription = loadDefaultImage().subscribe(new Subscriber<Bitmap>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (guideDialog != null) {
                        guideDialog.show(null, dismissListener);
                    }
                }

                @Override
                public void onNext(Bitmap b) {
                    if (guideDialog != null) {
                        guideDialog.show(b, dismissListener);
                    }
                }
            });
        }
    }

    /**
     * A cached, unrecycled bitmap is emitted at once; otherwise the asset is decoded, blurred, the
     * original recycled and the blurred copy cached. Only an IOException reaches onError. Work
     * runs on the io scheduler and results arrive on the main thread, so the subscriber can touch
     * the dialog.
     */
    private Observable<Bitmap> loadDefaultImage() {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> resultSubscriber) {
                InputStream input = null;
                try {
                    if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        resultSubscriber.onNext(defaultBitmap);
                        resultSubscriber.onCompleted();
                        return;
                    }
                    AssetManager assetManager = App.getAppContext().getAssets();
                    input = assetManager.open("default_video_image.jpg");
                    Bitmap originBitmap = BitmapFactory.decodeStream(input);
                    Bitmap blur = BlurHelper.blurDefault(originBitmap);
                    if (originBitmap != null && !originBitmap.isRecycled()) {
                        originBitmap.recycle();
                    }
                    defaultBitmap = blur;
                    resultSubscriber.onNext(blur);
                    resultSubscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    resultSubscriber.onError(e);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onBackPressed() {
        // Finishing through this confirmation sets no result, so MainActivity sees RESULT_CANCELED
        // and closes too.
        DialogHelper.buildTextDialog(this, getString(R.string.bp), null,
                getString(R.string.ay), getString(R.string.bz), new DialogHelper.DialogActionAdapter() {
            @Override
            public void onPositive() {
                finish();
            }
        });
    }
}
