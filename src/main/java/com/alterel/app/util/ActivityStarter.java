package com.alterel.app.util;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter {
	/**
     * Starts the given activity safely.
     *
     * @return Whether the activity was started successfully.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean startSuccess = true;
        if (context == null || intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            startSuccess = false;
        }
        return startSuccess;
    }
}
