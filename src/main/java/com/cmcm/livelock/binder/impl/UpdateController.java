/*
 * Declares a binder interface with a single no-argument update call, and defines only the
 * receiving Stub. The Stub answers the descriptor query and sends the first call transaction to
 * update. A caller must write this descriptor as the interface token and send TRANSACTION_update
 * itself.
 */
package com.cmcm.livelock.binder.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateController extends IInterface {

    public void update();

    public abstract static class Stub extends Binder implements UpdateController {
        private static final String DESCRIPTOR = "com.cmcm.livelock.binder.impl.UpdateController";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Checks the token, runs update, then writes the no-exception header that
                // readException expects; the reply carries no other value.
                case TRANSACTION_update:
                    data.enforceInterface(DESCRIPTOR);
                    this.update();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This code equals the first transaction code of other interfaces; the descriptor check
         * keeps them apart.
         */
        static final int TRANSACTION_update = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
