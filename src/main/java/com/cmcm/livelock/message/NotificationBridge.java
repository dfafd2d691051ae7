/*
 * Connects to a notification service reached through a binder from ServiceConnector and registers
 * a listener stub with it. That stub sends posted and removed notifications to
 * DefaultNotificationManager, turns connect and disconnect into retaining and releasing the unlock
 * screen, and passes interruption-filter changes to CoverManager. The cancel methods forward to
 * the same service and do nothing until bind has obtained it. Remote errors are printed and not
 * rethrown.
 */
package com.cmcm.livelock.message;

import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.binder.ServiceConnector;
import com.cmcm.livelock.message.ipc.INotificationListener;
import com.cmcm.livelock.message.ipc.NotificationService;
import com.cmcm.livelock.message.ipc.NotificationServiceImpl;
import com.cmcm.livelock.message.service.DefaultNotificationManager;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.CoverManager;

public class NotificationBridge {

    private static class BridgeHolder {
        static NotificationBridge instance = new NotificationBridge();
    }

    private NotificationService service;

    /**
     * A single stub instance is registered on each bind call.
     */
    private INotificationListener listener = new INotificationListener.Stub() {
        @Override
        public void onConnected() {
            DefaultNotificationManager.getInstance().retainForUnlockScreen(App.getInstance());
        }

        @Override
        public void onDisconnected() {
            DefaultNotificationManager.getInstance().releaseUnlockScreen();
        }

        @Override
        public void onNotificationPosted(StatusBarNotification statusbarNotification) {
            // Exceptions from handling are caught and printed, so they do not propagate out of the
            // listener callback.
            try {
                DefaultNotificationManager.getInstance().handlePosted(statusbarNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotificationRemoved(StatusBarNotification statusbarNotification) {
            try {
                DefaultNotificationManager.getInstance().handleRemoved(statusbarNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            CoverManager.getInstance().sendMessage(interruptionFilter);
        }
    };

    public static NotificationBridge getInstance() {
        return BridgeHolder.instance;
    }

    /**
     * If the connector has no binder, the service field is left as it was; each successful call
     * registers the listener again.
     */
    public void bind(ServiceConnector connector) {
        IBinder binder = connector.getBinderFor(NotificationServiceImpl.class);
        if (binder != null) {
            service = NotificationServiceImpl.asInterface(binder);

            if (service != null) {
                try {
                    service.registerListener(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Before a successful bind, the service is null and the call does nothing.
     */
    public void cancelNotification(String key) {
        if (service != null) {
            try {
                service.cancelByKey(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the notification identified by package, tag and id on the bound service.
     */
    public void cancelNotificationByTag(String pkg, String tag, int id) {
        if (service != null) {
            try {
                service.cancelByTag(pkg, tag, id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
