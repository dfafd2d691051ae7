/*
 * Offers a two-button prompt that either sends the user to the app store to rate the app or opens
 * the feedback screen, and reports each outcome to an optional listener. Each call to show
 * inflates a fresh layout and builds a new dialog. The listener hears onShown just before the
 * dialog appears. A click closes the dialog first, then runs its action, then notifies the
 * listener.
 */
package com.cmcm.livelock.settings.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.FeedbackActivity;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.helper.AppConfig;
import com.cmcm.livelock.security.util.MyAlertDialog;
import com.cmcm.livelock.ui.RatingGuideActivity;

public class KFeedbackDialog  implements DialogInterface.OnKeyListener, View.OnClickListener
{
	private final Activity activity;
    private FeedbackListener listener;

	View dialogView = null;
	MyAlertDialog dialog = null;

	public KFeedbackDialog(Activity activity,FeedbackListener listener) {
		super();
		this.activity = activity;
        this.listener = listener;
	}

	public void show() {
		// No dialog is built for a missing or finishing activity, so the listener's onShown does
		// not fire either.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		dialogView = inflater.inflate(R.layout.b9, null);
		dialogView.findViewById(R.id.h4).setOnClickListener(this);
		dialogView.findViewById(R.id.h5).setOnClickListener(this);
		dialog = new MyAlertDialog.Builder(activity).setViewWithPadding(dialogView, 0, 0, 0, 0).setCanceledOnTouchOutside(true).setExtraFlag(false)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		if (!dialog.isShowing()) {
            if (listener!=null){
                listener.onShown();
            }
			dialog.show();
		}
	}

	/**
	 * dialog stays null until show has built one.
	 */
	private void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h4:
			hideDialog();
			rate();
            if (listener!=null){
                listener.onRate();
            }
			break;
		case R.id.h5:
			hideDialog();
			FeedbackActivity.start(activity);
            if (listener!=null){
                listener.onFeedback();
            }
			break;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The back key is never consumed here
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return false;
	}

	private void rate() {
		// The store page opens, and the rating guide is scheduled over it, only when the package is
		// installed and a rate URL is configured.
		if (ActivityLauncher.isPackageInstalled(activity, "com.cmcm.livelock") && !TextUtils.isEmpty(AppConfig.getRateUrl())) {
			ActivityLauncher.openAppInStore();
			// Open the rating guide shortly after the dialog closes
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Runs on the looper of the thread that handled the click, 1000 ms after the
					// store was opened, using the activity this dialog was built with.
					RatingGuideActivity.start(activity);
				}
			}, 1000);
		}
	}

	/**
	 * Every call site checks listener for null first, so a dialog built with a null listener still
	 * works.
	 */
	public interface FeedbackListener{
		void onRate();
		void onFeedback();
		void onShown();
	}
}
