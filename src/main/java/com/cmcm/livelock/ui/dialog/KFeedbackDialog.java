/*
 * Click and key handling for a feedback dialog with two buttons. One dismisses the dialog and
 * schedules a rating guide; the other dismisses it and opens the feedback screen. Each then
 * informs the optional FeedbackListener. The activity used for both launches is recovered from the
 * clicked view's context on every click.
 */
package com.cmcm.livelock.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.FeedbackActivity;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.ChannelInfo;
import com.cmcm.livelock.security.util.MyAlertDialog;
import com.cmcm.livelock.ui.RatingGuideActivity;

public class KFeedbackDialog  implements DialogInterface.OnKeyListener, View.OnClickListener {

    private Activity activity;

    public interface FeedbackListener {
        void onRate();
        void onFeedback();
    }

    private FeedbackListener listener;

    MyAlertDialog dialog;

    /**
     * Walks down the chain of base contexts until an Activity appears. Returns null when the chain
     * ends at a context that is not a ContextWrapper without finding one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        activity = findActivity(view.getContext());
        switch (view.getId()) {
            case R.id.h4:
                dismissDialog();
                showRatingGuide();
                if (listener != null) {
                    listener.onRate();
                }
                break;
            case R.id.h5:
                dismissDialog();
                FeedbackActivity.start(activity);
                if (listener != null) {
                    listener.onFeedback();
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
        }
        // Returning false leaves every key, including back, to the dialog's default handling.
        return false;
    }

    private void showRatingGuide() {
        // The rating guide starts only when this app's package is installed and a channel string
        // exists. It starts after one second on a Handler bound to the calling thread, which for
        // clicks is the main thread.
        if (ActivityLauncher.isPackageInstalled(activity, "com.cmcm.livelock") && !TextUtils.isEmpty(ChannelInfo.getChannelString())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RatingGuideActivity.start(activity);
                }
            }, 1000);
        }
    }
}
