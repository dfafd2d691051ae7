/*
 * Brings up a short-lived window that asks the system to dismiss the keyguard, then finishes
 * itself after 300 ms. start launches it only when KeyguardUtils reports a secure keyguard.
 * finishActive lets other code end the current instance through the static reference set in
 * onCreate and cleared in onDestroy. The started and paused flags make a later restart, or a
 * resume after a pause, recreate the activity, so onCreate runs again with setUnlocked and a new
 * 300 ms finish.
 */
package com.cmcm.livelock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.cover.KeyguardUtils;
import com.cmcm.livelock.util.StorageCheckUtil;

public class DismissKeyguardActivity extends Activity {

	/**
	 * Holds the live activity for finishActive; it is null before any onCreate and after
	 * onDestroy.
	 */
	private static DismissKeyguardActivity instance = null;

	private boolean paused = false;
	private boolean started = false;

	private Runnable killRunnable = null;

	public static void start(Context context) {
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "startActivity");
		if (isKeyguardOn(context)) {
			StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "startActivity isKeyguardOn");
			Intent intent = new Intent(context,
					DismissKeyguardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}

	public static void finishActive() {
		if (instance != null) {
			StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "called finishActivity");
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setBackgroundDrawableResource(R.color.d8);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onCreate");
		instance = this;
		setUnlocked();
		killRunnable = new Runnable() {
			@Override
			public void run() {
				StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "finish; kill self!!");
				finish();
			}
		};
		getWindow().getDecorView().postDelayed(killRunnable, 300);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity","onStart; mStarted "
						+ this.started + " mPaused " + this.paused);
		// started is set only after this check, so the first onStart never recreates; a later
		// onStart with no pause in between does.
		if (this.started && !this.paused) {
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					DismissKeyguardActivity.this.recreate();
				}
			});
		}
		this.started = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onResume; mPaused " + this.paused
						+ " mStarted " + this.started);
		// paused is never cleared in this class, so after one pause every resume of this instance
		// recreates it; recreate gives a new instance with both flags false.
		if (this.started && this.paused) {
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					DismissKeyguardActivity.this.recreate();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onPause; mPaused " + this.paused);
		this.paused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "onDestroy");
		instance = null;
		if (killRunnable != null) {
			// Removes the pending delayed finish so it cannot run against a destroyed window.
			getWindow().getDecorView().removeCallbacks(killRunnable);
		}
		this.killRunnable = null;
	}

	private void setUnlocked() {
		StorageCheckUtil.logIfEnabled("DismissKeyguardActivity", "setUnlocked");
		Window localWindow = getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		// ORs the flag in, keeping every other flag already set on the window.
		localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | localLayoutParams.flags);
		localWindow.setAttributes(localLayoutParams);
	}

	private static boolean isKeyguardOn(Context context) {
		return KeyguardUtils.isKeyguardSecure(context);
	}
}
