/*
 * Sits between the status-bar notification callbacks and the subclasses that handle them. It
 * relies on the singleton in the service package, which is a different MessageManager from the one
 * in this package, for setup, teardown and the per-package allow check. Subclasses extend init and
 * release and implement postMessage and cancelMessage.
 */
package com.cmcm.livelock.message;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.message.provider.MessageProvider;
import com.cmcm.livelock.util.SystemInfoLogger;

/**
 * Filters status-bar notification callbacks. Only notifications with a non-null notification and
 * package name, from packages that service.MessageManager allows, reach cancelMessage or
 * postMessage.
 */
public abstract class NotificationHandler extends MessageProvider {
	/**
	 * Subclasses that override init must call super so that the service manager receives the
	 * context.
	 */
	public void init(Context context) {
		final com.cmcm.livelock.message.service.MessageManager m = com.cmcm.livelock.message.service.MessageManager.getInstance();
		m.setContext(context);
	}

	public void release() {
		final com.cmcm.livelock.message.service.MessageManager m = com.cmcm.livelock.message.service.MessageManager.getInstance();
		m.release();
	}

	public final void onNotificationRemoved(StatusBarNotification sbn) {
		if (sbn == null)
			return;
		Notification n = sbn.getNotification();
		if (n == null)
			return;

		String packageName = sbn.getPackageName();
		if (packageName == null)
			return;
		final com.cmcm.livelock.message.service.MessageManager m = com.cmcm.livelock.message.service.MessageManager.getInstance();
		// Removals from packages that are not allowed are dropped without logging, unlike posts,
		// which are logged.
		if (!m.isAllowed(packageName))
			return; // only selected packages are handled

		String msg = "KMessageManager -> onNotificationRemoved: " + packageName;

		SystemInfoLogger.writeLog("Notification", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? msg + ", id: " + sbn.getId() + ", tag: " + sbn.getTag() : msg);

		// The subclass gets only the package, id and tag that identify the notification, not the
		// notification itself.
		cancelMessage(packageName, sbn.getId(), sbn.getTag());
	}

	public final void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn == null)
			return;
		Notification n = sbn.getNotification();
		if (n == null)
			return;

		String packageName = sbn.getPackageName();
		if (packageName == null) {
			return;
		}

		final com.cmcm.livelock.message.service.MessageManager m = com.cmcm.livelock.message.service.MessageManager.getInstance();
		if (m.isAllowed(packageName)) {
			postMessage(sbn);
		} else {
			SystemInfoLogger.writeLog("Notification", "KMessageManager -> onNotificationPosted: not selected apk:" + packageName);
		}
	}

	protected abstract void cancelMessage(String packageName, int notifyId, String notifyTag);

	protected abstract void postMessage(StatusBarNotification n);
}
