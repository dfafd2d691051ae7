package com.alterel.lib.notification.core;

import android.support.v4.app.NotificationCompat;

/**
 * One action of a notification, as the support library reads it.
 */
public class NotificationAction {

    private final NotificationCompat.Action action;

    public NotificationAction(NotificationCompat.Action action) {
        this.action = action;
    }

    public NotificationCompat.Action getAction() {
        return action;
    }
}
