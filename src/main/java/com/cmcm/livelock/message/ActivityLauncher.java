/*
 * Starts the wrapped intent as a new task when asked to map id 2; every call returns 0.
 */
package com.cmcm.livelock.message;

import android.content.Context;
import android.content.Intent;

import com.alterel.notification.IdMapper;

public final class ActivityLauncher implements IdMapper {
	private final Context context;
	private final Intent intent;

	public ActivityLauncher(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public int mapId(int id) {
		// The new-task flag is added to the caller's intent object itself, and launch failures are
		// printed rather than thrown.
		if (id == 2 && intent != null && context != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

}
