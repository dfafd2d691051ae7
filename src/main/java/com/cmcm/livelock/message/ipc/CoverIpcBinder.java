/*
 * Defines the cross-process calls for per-app notification filtering, plus the Binder plumbing
 * behind them. A caller gets an implementation from asInterface. Inside the same process that is
 * the Stub itself; otherwise it is a Proxy that marshals each call into a Parcel and sends it to
 * the remote Stub. The Stub's onTransact unmarshals the call, invokes the concrete method and
 * writes the result. Both sides key calls by the TRANSACTION_ codes and must write and read
 * arguments in the same order.
 */
package com.cmcm.livelock.message.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * AIDL-style interface the service process serves about message sources: whether an app's
 * notifications are shown on the cover, and the user's per-app switches.
 */
public interface CoverIpcBinder extends IInterface {

    /**
     * @return true if notifications of the package are shown
     */
    public boolean isAppFiltered(String packageName) throws RemoteException;

    /**
     * On the client side the list is rebuilt from the reply parcel as a new list.
     */
    public List<AppNotifyFilterModel> getNotifyFilters() throws RemoteException;

    public void addNotifyFilter(AppNotifyFilterModel model) throws RemoteException;

    public abstract static class Stub extends Binder implements CoverIpcBinder {
        private static final String DESCRIPTOR = "com.cmcm.livelock.message.ipc.CoverIpcBinder";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; renumbering one without matching the peer
         * process routes a call to the wrong method.
         */
        static final int TRANSACTION_isAppFiltered = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getNotifyFilters = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addNotifyFilter = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it for
            // same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CoverIpcBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit skips parceling entirely and calls the object directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CoverIpcBinder) {
                return (CoverIpcBinder) iin;
            }
            return new CoverIpcBinder.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isAppFiltered: {
                    // Throws SecurityException when the caller did not write this same descriptor
                    // as its interface token.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isAppFiltered(data.readString());
                    // writeNoException must come before the result, because the proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getNotifyFilters: {
                    data.enforceInterface(DESCRIPTOR);
                    List<AppNotifyFilterModel> result = this.getNotifyFilters();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_addNotifyFilter: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller passed null; 1 means a model follows.
                    AppNotifyFilterModel model = data.readInt() != 0 ? AppNotifyFilterModel.CREATOR.createFromParcel(data) : null;
                    this.addNotifyFilter(model);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CoverIpcBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isAppFiltered(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isAppFiltered, _data, _reply, 0);
                    _reply.readException();
                    // The service wrote 1 for true and 0 for false.
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<AppNotifyFilterModel> getNotifyFilters() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNotifyFilters, _data, _reply, 0);
                    _reply.readException();
                    // Reads what writeTypedList wrote on the service side, so a null list comes
                    // back as null.
                    return _reply.createTypedArrayList(AppNotifyFilterModel.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addNotifyFilter(AppNotifyFilterModel model) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This presence flag pairs with the check in onTransact.
                    if (model != null) {
                        _data.writeInt(1);
                        model.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addNotifyFilter, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
