/*
 * Defines the calls the cover process makes into the service process: hand over a listener, and
 * cancel a notification either by status bar key or by package, tag and id. asInterface returns
 * the local Stub or a Proxy. The Proxy writes the token and arguments and blocks for the reply.
 * onTransact reads the arguments back in the same order before calling the concrete method.
 */
package com.cmcm.livelock.message.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL-style interface of the notification listener in the service process: register a listener
 * and cancel notifications.
 */
public interface NotificationService extends IInterface {

    public void registerListener(INotificationListener listener) throws RemoteException;

    public void cancelByKey(String key) throws RemoteException;

    /**
     * Arguments travel in the order pkg, tag, id, and both sides depend on it.
     */
    public void cancelByTag(String pkg, String tag, int id) throws RemoteException;

    public abstract static class Stub extends Binder implements NotificationService {
        private static final String DESCRIPTOR = "com.cmcm.livelock.message.ipc.NotificationService";
        /**
         * The peer process must use the same numbering for these codes.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancelByKey = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelByTag = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static NotificationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof NotificationService) {
                return (NotificationService) iin;
            }
            return new NotificationService.Stub.Proxy(obj);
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
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder; asInterface wraps it in a proxy that calls
                    // back into the cover process, or returns the object itself when both sides
                    // share a process.
                    this.registerListener(INotificationListener.Stub.asInterface(data.readStrongBinder()));
                    // The proxy calls readException, so even void calls need this marker in the
                    // reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelByKey: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelByKey(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelByTag: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order matches the proxy's write order; swapping pkg and tag would
                    // aim the cancel at a different notification.
                    String pkg = data.readString();
                    String tag = data.readString();
                    int id = data.readInt();
                    this.cancelByTag(pkg, tag, id);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements NotificationService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerListener(INotificationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which asInterface on the service
                    // side turns back into null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 0 makes this a blocking call, so registration has finished by the time
                    // it returns.
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelByKey(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_cancelByKey, _data, _reply, 0);
                    // Rethrows here any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelByTag(String pkg, String tag, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    _data.writeString(tag);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_cancelByTag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
