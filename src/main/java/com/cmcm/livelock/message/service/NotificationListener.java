/*
 * A platform notification listener that hands its lifecycle events and each posted or removed
 * notification to the NotificationServiceImpl singleton, logging each step. It registers itself
 * with that singleton on creation and clears the registration on destruction. It also offers
 * helpers that read active notifications and probe whether the listener is bound.
 */
package com.cmcm.livelock.message.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.TransactionTooLargeException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.message.ipc.NotificationServiceImpl;
import com.cmcm.livelock.util.SystemInfoLogger;

@TargetApi(18)
public final class NotificationListener extends NotificationListenerService {

    public static final String TAG = "NotificationListener";

    @Override
    public final void onCreate() {
        super.onCreate();

        SystemInfoLogger.writeLog(TAG, "NotificationListener -> onCreate");
        
        // The argument 1 is passed as is to ActivityLauncher.startPermanentService.
        ActivityLauncher.startPermanentService(this, 1);
        // The service is registered before dispatchCreate so that create handlers can reach it.
        NotificationServiceImpl.getInstance().setService(this);
        NotificationServiceImpl.getInstance().dispatchCreate();
    }

    public StatusBarNotification[] getCurrentNotifications() {
        // getActiveNotifications exists from API 18; older systems get null, and so does a failed
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatusBarNotification[] notifications = null;
            try {
                notifications = this.getActiveNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notifications;
        } else {
            return null;
        }
    }

    public boolean isBinded() {
        boolean binded = false;
        try {
            // Success of this call is taken as proof that the listener is bound.
            this.getActiveNotifications();
            binded = true;
        } catch (Exception e) {
            // A transaction that was too large still reached the system, so it counts as bound.
            if (e instanceof TransactionTooLargeException) {
                binded = true;
            }
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            // After running out of memory the result stays false and a collection is requested.
            System.gc();
        }
        return binded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SystemInfoLogger.writeLog(TAG, "NotificationListener -> onBind, intent: "
            + (intent == null ? "" : intent.toString()));
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        SystemInfoLogger.writeLog(TAG, "NotificationListener -> onStartCommand, intent: "
            + (intent == null ? "" : intent.toString()) + ", flags: " + flags + ", startId: "
            + startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Destroy is dispatched before the service reference is cleared, so handlers can still use
        // it.
        NotificationServiceImpl.getInstance().dispatchDestroy();
        SystemInfoLogger.writeLog(TAG, "NotificationListener -> onDestroy");
        NotificationServiceImpl.getInstance().setService(null);
    }

    @Override
    public final void onNotificationPosted(final StatusBarNotification sbn) {
            SystemInfoLogger.debug(TAG, "NotificationListener -> onNotificationPosted : "
                + sbn.toString()
                );
            // Each notification is forwarded as is; filtering happens further down the chain.
            NotificationServiceImpl.getInstance().dispatchPosted(sbn);
    }

    @Override
    public final void onNotificationRemoved(final StatusBarNotification sbn) {
        SystemInfoLogger.debug(TAG, "NotificationListener -> onNotificationRemoved : " + sbn.toString());
        NotificationServiceImpl.getInstance().dispatchRemoved(sbn);
    }
}
