package com.cmcm.livelock.message;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.message.provider.MessageProvider;
import com.cmcm.livelock.message.service.MessageServiceManager;
import com.cmcm.livelock.util.DebugLog;

/**
 * Filters status-bar notification callbacks. Only notifications with a non-null notification and
 * package name, from packages that MessageServiceManager allows, reach cancelMessage or
 * postMessage.
 */
public abstract class NotificationHandler extends MessageProvider {
	public void init(Context context) {
		final MessageServiceManager m = MessageServiceManager.getInstance();
		m.setContext(context);
	}

	public void release() {
		final MessageServiceManager m = MessageServiceManager.getInstance();
		m.release();
	}

	/**
	 * These methods are final so that subclasses cannot bypass the null and allow-list checks.
	 */
	public final void onNotificationRemoved(StatusBarNotification sbn) {
		if (sbn == null)
			return;
		Notification n = sbn.getNotification();
		if (n == null)
			return;

		String packageName = sbn.getPackageName();
		if (packageName == null)
			return;
		final MessageServiceManager m = MessageServiceManager.getInstance();
		if (!m.isAllowed(packageName))
			return; // only selected packages are handled

		String msg = "KMessageManager -> onNotificationRemoved: " + packageName;

		// The id and tag are added to the log only on API 18 and later.
		DebugLog.writeLog("Notification", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? msg + ", id: " + sbn.getId() + ", tag: " + sbn.getTag() : msg);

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

		final MessageServiceManager m = MessageServiceManager.getInstance();
		if (m.isAllowed(packageName)) {
			postMessage(sbn);
		} else {
			DebugLog.writeLog("Notification", "KMessageManager -> onNotificationPosted: not selected apk:" + packageName);
		}
	}

	protected abstract void cancelMessage(String packageName, int notifyId, String notifyTag);

	protected abstract void postMessage(StatusBarNotification n);
}
