/*
 * A lazily created singleton manager that forwards worker-thread notifications to the
 * message-package MessageManager, only once the resume flag has been set by onIntentReceived. It
 * initializes that manager after storing the context, and releases it after the parent's own
 * teardown.
 */
package com.cmcm.livelock.message.service;

import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.ui.cover.CoverManager;
import com.cmcm.livelock.util.SystemInfoLogger;

public final class DefaultNotificationManager extends AbstractNotificationManager {

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final DefaultNotificationManager INSTANCE = new DefaultNotificationManager();
    }

    private DefaultNotificationManager() {
        super();
    }

    public static DefaultNotificationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final void onPosted(final StatusBarNotification notification) {
        // Both options are fixed to true, so a posted notification is forwarded whenever the
        // resume flag is set.
        final boolean shouldModifyExisting = true;
        final boolean postSystemMessage = true;
        dispatchPosted(notification, shouldModifyExisting, postSystemMessage);
    }

    private void dispatchPosted(final StatusBarNotification notification, boolean shouldUpdateExisting, boolean postSystemNotifications) {
        // The package is logged only while the cover container is showing.
        if (CoverManager.getInstance().isContainerShowing()) {
            SystemInfoLogger.writeLog("Notification", "KNotificationManager -> onPostedAsync: " + notification.getPackageName());
        }
        
        if (postSystemNotifications && isFlagSet(true)) {
            com.cmcm.livelock.message.MessageManager.getInstance().onNotificationPosted(notification);
        }
    }

    @Override
    protected final void onRemoved(final StatusBarNotification notification) {
        // Removals are forwarded under the same resume-flag gate as posts.
        if (isFlagSet(true)) {
            com.cmcm.livelock.message.MessageManager.getInstance().onNotificationRemoved(notification);
        }
    }

    @Override
    protected final void onInitialized() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        }
    }

    @Override
    protected final void onInitialize(final Context context) {
        // super runs first so the context is stored before message.MessageManager.init.
        super.onInitialize(context);
        com.cmcm.livelock.message.MessageManager.getInstance().init(context);
    }

    @Override
    protected final void onRelease() {
        // The worker and service.MessageManager are released before message.MessageManager.
        super.onRelease();
        com.cmcm.livelock.message.MessageManager.getInstance().release();
    }
}
