/*
 * Defines callbacks from the service process to listeners in the cover process: listener connect
 * and disconnect, posted and removed notifications, and interruption filter changes. The Proxy
 * sends every method through send, which writes the interface token and, depending on the code, a
 * flagged notification or an int. It then transacts with FLAG_ONEWAY and no reply parcel. The
 * Stub's onTransact checks the token, reads the same payload and calls the concrete method. No
 * reply exists, so nothing is written back and a failure inside the listener does not reach the
 * sender.
 */
package com.cmcm.livelock.message.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

/**
 * AIDL-style callback the cover process hands to NotificationService. All calls are one-way, so
 * the service never waits on the cover.
 */
public interface INotificationListener extends IInterface {

    public void onConnected() throws RemoteException;

    public void onDisconnected() throws RemoteException;

    public void onNotificationPosted(StatusBarNotification sbn) throws RemoteException;

    public void onNotificationRemoved(StatusBarNotification sbn) throws RemoteException;

    public void onInterruptionFilterChanged(int interruptionFilter) throws RemoteException;

    public abstract static class Stub extends Binder implements INotificationListener {
        private static final String DESCRIPTOR = "com.cmcm.livelock.message.ipc.INotificationListener";
        /**
         * send also uses these codes to decide which payload to write, so a new code needs a
         * matching branch there and in onTransact.
         */
        static final int TRANSACTION_onConnected = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDisconnected = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onNotificationPosted = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onNotificationRemoved = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onInterruptionFilterChanged = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INotificationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When sender and listener share a process, calls go straight to the object and skip
            // the one-way transaction.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INotificationListener) {
                return (INotificationListener) iin;
            }
            return new INotificationListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // No reply is written for any call here, matching the one-way send that passes a
                // null reply.
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisconnected();
                    return true;
                }
                case TRANSACTION_onNotificationPosted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotificationPosted(readNotification(data));
                    return true;
                }
                case TRANSACTION_onNotificationRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNotificationRemoved(readNotification(data));
                    return true;
                }
                case TRANSACTION_onInterruptionFilterChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is passed through unchanged, exactly as send wrote it.
                    this.onInterruptionFilterChanged(data.readInt());
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static StatusBarNotification readNotification(Parcel data) {
            // A leading 0 stands for a null notification; otherwise the notification's own parcel
            // form follows, as send writes it.
            return data.readInt() != 0 ? StatusBarNotification.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements INotificationListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnected() throws RemoteException {
                // Connection events carry only the interface token.
                send(Stub.TRANSACTION_onConnected, null, 0);
            }

            @Override
            public void onDisconnected() throws RemoteException {
                send(Stub.TRANSACTION_onDisconnected, null, 0);
            }

            @Override
            public void onNotificationPosted(StatusBarNotification sbn) throws RemoteException {
                send(Stub.TRANSACTION_onNotificationPosted, sbn, 0);
            }

            @Override
            public void onNotificationRemoved(StatusBarNotification sbn) throws RemoteException {
                send(Stub.TRANSACTION_onNotificationRemoved, sbn, 0);
            }

            @Override
            public void onInterruptionFilterChanged(int interruptionFilter) throws RemoteException {
                // The notification argument is null because send writes only the int for this
                // code.
                send(Stub.TRANSACTION_onInterruptionFilterChanged, null, interruptionFilter);
            }

            /**
             * Writes the token, then the notification for the two notification calls, or the int
             * for the filter call.
             */
            private void send(int code, StatusBarNotification sbn, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // These branches must stay in step with the Stub's reads: the notification
                    // calls read a flag and then the notification, the filter call reads one int,
                    // and the others read nothing.
                    if (code == Stub.TRANSACTION_onNotificationPosted || code == Stub.TRANSACTION_onNotificationRemoved) {
                        if (sbn != null) {
                            _data.writeInt(1);
                            sbn.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                    } else if (code == Stub.TRANSACTION_onInterruptionFilterChanged) {
                        _data.writeInt(value);
                    }
                    // FLAG_ONEWAY returns once the call is queued, so a slow listener does not
                    // hold up the caller; only the request parcel exists to recycle.
                    mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
