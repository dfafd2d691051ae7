/*
 * Shows a crash-report dialog for a crash log and dump key passed in by the launching intent, and
 * offers to send both by mail. onCreate checks both extras and then posts the dialog after 100 ms.
 * The dialog's two buttons and its cancel all finish the activity, and onDestroy then kills the
 * whole process, as the missing-extra and exception paths do directly. sendFeedbackEmail tries one
 * composer component and falls back to a second only when the first launch reports failure.
 */
package com.cmcm.livelock.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.AccountKeyProvider;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.security.util.MyAlertDialog;

public class CrashFeedbackActivity extends Activity {
	/**
	 * Extra names a launching intent must use; both extras must be non-empty, or the process is
	 * killed before any dialog appears.
	 */
	private static String crashLogExtraKey = "CrashLogExtra";
	private static String dumpKeyExtraKey
			= "DumpKeyExtra";

	private String crashLog;
	private String dumpKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.a2);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Intent intent = getIntent();
			if (intent == null) {
				killSelf();
			} else {
				crashLog = intent.getStringExtra(crashLogExtraKey);
				dumpKey = intent.getStringExtra(dumpKeyExtraKey);
				if (TextUtils.isEmpty(crashLog) || TextUtils.isEmpty(dumpKey)) {
					killSelf();
				} else {
					// The 100 ms delay runs the dialog after onCreate returns; showFeedbackDialog
					// skips it if the activity is already finishing by then.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showFeedbackDialog();
						}
					}, 100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			killSelf();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every finish path ends here, so closing the dialog in any way ends the process, not just
		// the activity.
		killSelf();
	}

	private void showFeedbackDialog() {
		if (!isFinishing()) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle(R.string.an);
			builder.setMessage(this.getString(R.string.bc));
			builder.setNegativeButton(R.string.ar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setPositiveButton(R.string.aw,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendFeedbackEmail();
							finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.createAndShowOutsideCancelable(this, false);
		}
	}

	private void sendFeedbackEmail() {
		try {
			// launchComposer returns the launcher's boolean result, so the second component is
			// tried only when the first cannot be started.
			if (!launchComposer("com.google.android.gm.ComposeActivityGmail")) {
				launchComposer("com.android.mail.compose.ComposeActivityGmail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean launchComposer(String composerClass) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.google.android.gm", composerClass));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(
				R.string.bd)});
		String versionName = AppVersion.getVersionName();
		if (TextUtils.isEmpty(versionName)) {
			versionName = "unknow";
		}
		// The subject joins version, marker and dump key: version 1.2 and key abc give
		// "1.2-Crash-abc" inside the template. "(accountKey)" is appended only when an account key
		// is non-empty.
		String subject = String.format(this.getString(R.string.cd), versionName + "-Crash-" + dumpKey);
		String accountKey =  AccountKeyProvider.buildAccountKey(this);
		if (!TextUtils.isEmpty(accountKey)) {
			subject += "(" + accountKey + ")";
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, crashLog);
		return ActivityLauncher.startActivitySafely(this, intent);
	}

	private void killSelf() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
