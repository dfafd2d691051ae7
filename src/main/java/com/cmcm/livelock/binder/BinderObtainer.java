/*
 * Defines a one-method binder interface that turns a class name into a binder, with a Stub for the
 * serving side and a Proxy for callers in other processes. A caller wraps a received IBinder with
 * asInterface: inside the same process it gets the Stub object itself, otherwise a Proxy. The
 * Proxy writes the descriptor token and the name into a parcel, sends the getBinder transaction
 * and reads a strong binder back. onTransact on the Stub checks the token, calls the concrete
 * getBinder and writes its result into the reply.
 */
package com.cmcm.livelock.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderObtainer extends IInterface {

    public IBinder getBinder(String clazzName) throws RemoteException;

    public abstract static class Stub extends Binder implements BinderObtainer {
        private static final String DESCRIPTOR = "com.cmcm.livelock.binder.BinderObtainer";
        /**
         * Proxy and onTransact must use the same code, and this one is the first code available
         * for user calls.
         */
        static final int TRANSACTION_getBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when caller and
            // service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BinderObtainer asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit skips parceling entirely, and calls go straight to the object.
            if (((iin != null) && (iin instanceof BinderObtainer))) {
                return ((BinderObtainer) iin);
            }
            return new BinderObtainer.Stub.Proxy(obj);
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
                case TRANSACTION_getBinder: {
                    // This throws a SecurityException when the token the caller wrote with
                    // writeInterfaceToken does not match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    IBinder _result = this.getBinder(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BinderObtainer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getBinder(String clazzName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clazzName);
                    mRemote.transact(Stub.TRANSACTION_getBinder, _data, _reply, 0);
                    // Rethrows any exception the serving side recorded, before the binder result
                    // is read.
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

}
