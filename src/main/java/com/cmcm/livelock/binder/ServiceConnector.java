/*
 * Lets any number of callers share one binding to PermanentService through a process-wide
 * ConnectionManager singleton. bind registers a ServiceConnector, the first request binds with the
 * application context, and onServiceConnected wraps the returned binder as a BinderObtainer and
 * notifies every registered connector. getBinderFor then asks that obtainer for a binder by class
 * name. It returns null until a connection has arrived, so callers should wait for onConnected
 * before using it.
 */
package com.cmcm.livelock.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cmcm.livelock.service.PermanentService;

import java.util.ArrayList;

public class ServiceConnector {

    public interface Listener {
        public void onConnected();
    }

    private Listener listener = null;

    public ServiceConnector(Listener listener) {
        this.listener = listener;
    }

    public void bind(Context context) {
        // When a connection already exists, the listener fires synchronously inside this call.
        ConnectionManager.getInstance().bindService(context, this);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    public IBinder getBinderFor(Class<?> clazz) {
        return ConnectionManager.getInstance().getBinder(clazz);
    }

    public void unbind() {
        // Only stops later notifications for this connector; the shared service binding stays in
        // place.
        ConnectionManager.getInstance().removeListener(this);
    }

    public void clearConnection() {
        // Drops the obtainer for every connector in the process, so the next bind call makes a new
        // binding.
        ConnectionManager.getInstance().clearObtainer();
    }

    private static class ConnectionManager {

        private static ConnectionManager instance = null;

        public static synchronized ConnectionManager getInstance() {
            if (instance == null) {
                instance = new ConnectionManager();
            }
            return instance;
        }

        private BinderObtainer obtainer = null;
        private boolean connecting = false;
        private ServiceConnection serviceConnection = null;
        private Context boundContext = null;

        private ArrayList<ServiceConnector> listeners = new ArrayList<ServiceConnector>();

        public void bindService(Context context, ServiceConnector listener) {
            // With a connection already present, the listener is notified at once and is not added
            // to the list, so it receives no later reconnect callbacks.
            if (obtainer != null) {
                // have already been bound.
                listener.notifyListener();
            } else {
                synchronized (listeners) {
                    listeners.add(listener);
                }
                // The connecting flag keeps a second bindService call from being made while one is
                // pending; later callers just wait in the list.
                if (!connecting) {
                    connecting = true;
                    // The application context outlives any Activity that is passed in, so the
                    // binding is not tied to that Activity.
                    context = context.getApplicationContext();
                    Intent intent = new Intent();
                    intent.setClass(context, PermanentService.class);
                    ServiceConnection connection = new ServiceConnection() {
                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Resetting both fields makes the next bind call start a new binding.
                            obtainer = null;
                            connecting = false;
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            obtainer = BinderObtainer.Stub.asInterface(service);
                            connecting = false;
                            // Listeners stay registered after this call, so a later reconnect
                            // notifies them again.
                            notifyListeners();
                        }
                    };
                    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    // A binding left from an earlier connection is released only after the new
                    // bindService call, on the context it was made with, so the service keeps at
                    // least one binding throughout.
                    if (serviceConnection != null) {
                        boundContext.unbindService(serviceConnection);
                    }
                    serviceConnection = connection;
                    boundContext = context;
                }
            }
        }

        private synchronized void notifyListeners() {
            synchronized (listeners) {
                // Iterating over a copy lets a listener remove itself during its callback without
                // breaking the loop.
                for (ServiceConnector sc : new ArrayList<ServiceConnector>(listeners)) {
                    sc.notifyListener();
                }
            }
        }

        public void removeListener(ServiceConnector listener) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }

        public IBinder getBinder(Class<?> cls) {
            if (obtainer != null) {
                try {
                    // Sends the class name across the binder; a null reply and a RemoteException
                    // both end in null.
                    return obtainer.getBinder(cls.getName());
                } catch (RemoteException e) {
                    // do nothing
                }
            }
            return null;
        }

        public void clearObtainer() {
            obtainer = null;
        }
    }
}
