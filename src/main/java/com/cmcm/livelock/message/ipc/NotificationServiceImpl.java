/*
 * Implements NotificationService for the service process and fans events out to registered
 * listeners. The NotificationListener registers itself through setService and reports lifecycle
 * and notification events through the dispatch methods, which call each live listener in turn.
 * While a service is set, cancel requests from the cover side are passed on to it. All state is
 * static, so every instance, including the one from getInstance, sees the same listeners and
 * service.
 */
package com.cmcm.livelock.message.ipc;

import android.annotation.TargetApi;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.message.service.NotificationListener;

/**
 * Serves the listener service to the cover process. BinderContainer makes a new instance per
 * request, so the registered listeners and the service are static and shared by all instances.
 */
@TargetApi(18)
public class NotificationServiceImpl extends NotificationService.Stub {

    /**
     * RemoteCallbackList keys listeners by binder, so registering the same listener twice keeps a
     * single entry.
     */
    private static final RemoteCallbackList<INotificationListener> listeners = new RemoteCallbackList<INotificationListener>();
    /**
     * Null until setService runs; the cancel calls and the connect-on-register check depend on it.
     */
    private static NotificationListener service = null;
    private static NotificationServiceImpl instance = null;

    public NotificationServiceImpl() {
    }

    public static synchronized NotificationServiceImpl getInstance() {
        if (instance == null) {
            instance = new NotificationServiceImpl();
        }
        return instance;
    }

    public void setService(NotificationListener listenerService) {
        // Writes the shared static field, so calling this on any instance affects all of them.
        service = listenerService;
    }

    public void dispatchCreate() {
        // Event codes 0 to 3 pick the callback in dispatch's switch.
        dispatch(0, null);
    }

    public void dispatchDestroy() {
        dispatch(1, null);
    }

    public void dispatchPosted(StatusBarNotification sbn) {
        dispatch(2, sbn);
    }

    public void dispatchRemoved(StatusBarNotification sbn) {
        dispatch(3, sbn);
    }

    /**
     * A listener that fails is skipped; RemoteCallbackList drops it once its process dies.
     */
    private static void dispatch(int event, StatusBarNotification sbn) {
        // beginBroadcast and finishBroadcast must pair without overlapping, so concurrent
        // dispatches are serialized on the list.
        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                INotificationListener listener = listeners.getBroadcastItem(i);
                try {
                    switch (event) {
                        case 0:
                            listener.onConnected();
                            break;
                        case 1:
                            listener.onDisconnected();
                            break;
                        case 2:
                            listener.onNotificationPosted(sbn);
                            break;
                        // Code 3, and any other code, reaches onNotificationRemoved.
                        default:
                            listener.onNotificationRemoved(sbn);
                            break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * A listener that registers while the service already runs is told at once.
     */
    @Override
    public void registerListener(INotificationListener listener) throws RemoteException {
        // register returns false for a listener already present, so a repeat registration gets no
        // second onConnected.
        if (listener != null && listeners.register(listener) && service != null) {
            listener.onConnected();
        }
    }

    @TargetApi(21)
    @Override
    public void cancelByKey(String key) {
        // Copying the static field into a local means a setService(null) between the check and the
        // call cannot cause a null dereference.
        NotificationListener current = service;
        if (current != null) {
            current.cancelNotification(key);
        }
    }

    @Override
    public void cancelByTag(String pkg, String tag, int id) {
        NotificationListener current = service;
        if (current != null) {
            current.cancelNotification(pkg, tag, id);
        }
    }
}
