/*
 * Defines the callback half of the download IPC, which lets whoever holds a registered listener
 * report a start, integer progress, completion with a video id, or an integer error type. A client
 * subclasses Stub to receive these calls on a Binder thread. The reporting side wraps the received
 * binder with asInterface and, for another process, gets a VideoListenerProxy that turns each
 * callback into a blocking transact. Each proxy method writes the token and at most one argument,
 * and the matching case in onTransact reads them back in the same order. A change to a code or
 * argument on one side needs the same change on the other.
 */
package com.cmcm.livelock.download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 视频下载监听
 *
 */
public interface IDownloadVideoListener extends IInterface {
    void onStart() throws RemoteException;
    /**
     * The int passes through unchanged; its range and units are set by the caller and are not
     * checked here.
     */
    void onProgress(int progress) throws RemoteException;
    void onComplete(String videoId) throws RemoteException;
    /**
     * errorType is an opaque int on the wire, and nothing in this interface interprets its values.
     */
    void onError(int errorType) throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadVideoListener {

        public Stub() {
            // Attaching under DESCRIPTOR makes an in-process asInterface call return this object,
            // so callbacks within one process are plain method calls.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadVideoListener interface, generating a proxy if needed.
         */
        public static IDownloadVideoListener asInterface(IBinder obj) {
            // Null in gives null out, so an absent listener binder is passed on as a null
            // listener.
            if (obj == null){
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && (iface instanceof IDownloadVideoListener))
                return (IDownloadVideoListener) iface;
            // Every call for a remote binder builds a new proxy, so two calls with the same binder
            // do not return the same object.
            return new VideoListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Because the proxies call transact with flags 0, the reporting side blocks until the
         * implementation returns and this reply is written, so a slow onProgress also slows the
         * caller.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Cases match by constant value, not by declaration order. Here start is
                // FIRST_CALL_TRANSACTION + 2, while completion uses FIRST_CALL_TRANSACTION itself.
                case TRANSACTION_START: {
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_UPDATE: {
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    onProgress(progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_FINISH: {
                    data.enforceInterface(DESCRIPTOR);
                    String videoId = data.readString();
                    onComplete(videoId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ERROR: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorType = data.readInt();
                    onError(errorType);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used by the reporting side to call back into a listener in another process.
         */
        private static class VideoListenerProxy implements IDownloadVideoListener {
            private IBinder remote;

            VideoListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onComplete(String videoId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(videoId);
                    remote.transact(TRANSACTION_FINISH, data, reply, 0);
                    // If the listener's process has died, transact throws a RemoteException, which
                    // reaches the caller after both Parcels are recycled; readException rethrows
                    // exceptions written into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    remote.transact(TRANSACTION_UPDATE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_START, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorType);
                    remote.transact(TRANSACTION_ERROR, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }

        /**
         * This token differs from the download interface's, so enforceInterface rejects calls
         * meant for the other interface, and queryLocalInterface cannot return the wrong type.
         */
        private static final String DESCRIPTOR = "com.cmcm.livelock.download.ipc.IDownloadVideoListener";

        /**
         * The four codes are offsets 0 to 3 from FIRST_CALL_TRANSACTION but are not in declaration
         * order. Each must stay unique, and the proxy and the stub must use the same value.
         */
        static final int TRANSACTION_START = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_FINISH = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ERROR = IBinder.FIRST_CALL_TRANSACTION + 3;
    }
}
