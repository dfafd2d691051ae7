/*
 * Implements update by writing one fixed error-level log line.
 */
package com.cmcm.livelock.binder.impl;

import android.util.Log;

public class UpdateControllerImpl extends UpdateController.Stub {
	
	@Override
	public void update() {
		Log.e("wakaka", "let's go!");
	}

}
