package com.alterel.notification.parser.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alterel.app.util.ActivityStarter;

/**
 * Wraps a notification's content or delete intent.
 */
public class PendingAction {

    private final PendingIntent pendingIntent;

    public PendingAction(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void send() throws PendingIntent.CanceledException {
        pendingIntent.send();
    }

    /**
     * Sends the intent as a new task. A cancelled intent falls back to the launcher activity of
     * packageName.
     */
    public void start(Context context, String packageName) {
        Intent fillIn = new Intent();
        fillIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityStarter.startActivitySafely(context, launch);
            }
        }
    }

    /**
     * The intent inside, or null where the platform does not hand it out.
     */
    public Intent getIntent() {
        try {
            return pendingIntent.getIntent();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
