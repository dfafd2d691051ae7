/*
 * Defines a Binder IPC contract for controlling video downloads across processes: a caller can
 * start a download by URL, cancel one by video id, and register a listener or unregister it with a
 * call that takes no argument. A service subclasses Stub and implements the four methods, and its
 * onTransact unpacks each incoming Parcel and dispatches on the transaction code. asInterface
 * gives callers the local Stub itself when the binder lives in the same process, or otherwise a
 * VideoProxy that packs the arguments into Parcels and sends them through transact. Proxy and Stub
 * must agree on the descriptor token, the transaction codes and the order in which arguments are
 * written and read, so a change on one side needs the same change on the other.
 */
package com.cmcm.livelock.download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 视频下载接口
 *
 */
public interface IDownloadVideo extends IInterface {
    /**
     * Through VideoProxy this becomes a blocking transact with TRANSACTION_START, and the URL
     * travels as a Parcel string, so a null URL arrives as null.
     */
    void startDownload(String url) throws RemoteException;

    void registerListener(IDownloadVideoListener listener) throws RemoteException;

    /**
     * Only the interface token is sent, so the receiving implementation decides which listener to
     * drop.
     */
    void unregisterListener() throws RemoteException;

    /**
     * The download is identified by video id here, not by the URL that startDownload takes.
     */
    void cancelDownload(String videoId) throws RemoteException ;

    public static abstract class Stub extends Binder implements IDownloadVideo{

        public Stub() {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object directly to callers in the same process, with no Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadVideo interface, generating a proxy if needed.
         */
        public static IDownloadVideo asInterface(IBinder obj){
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (obj == null)
                return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns non-null only for a binder created in this process under
            // the same descriptor; any other binder needs a proxy.
            if (iface != null && (iface instanceof IDownloadVideo))
                return (IDownloadVideo) iface;
            return new VideoProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        /**
         * Runs on a Binder thread in the receiving process. Each case checks the token written by
         * the proxy, reads the arguments in the order the proxy wrote them, calls the
         * implementation, and writes the empty exception header that the proxy's readException
         * consumes. Codes not listed here fall through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query is answered without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_REGISTER: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped by the listener Stub's
                    // asInterface, so it becomes a proxy when it lives in another process; a null
                    // binder gives a null listener.
                    IDownloadVideoListener listener = IDownloadVideoListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_UNREGISTER: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_START: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    startDownload(url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_CANCEL: {
                    data.enforceInterface(DESCRIPTOR);
                    String videoId = data.readString();
                    cancelDownload(videoId);
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a remote binder. Each method obtains two pooled Parcels,
         * writes the token and then its arguments, and blocks in transact with flags 0, which is
         * not one-way. It then rethrows any exception the other side reported.
         */
        private static class VideoProxy implements IDownloadVideo {
            private IBinder remote;

            VideoProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerListener(IDownloadVideoListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses the process boundary, and a null listener
                    // is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_REGISTER, data, reply, 0);
                    reply.readException();

                } finally {
                    // Pooled Parcels must be recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_UNREGISTER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startDownload(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    remote.transact(Stub.TRANSACTION_START, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelDownload(String videoId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(videoId);
                    remote.transact(Stub.TRANSACTION_CANCEL, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * enforceInterface checks this token on every call, and the local-interface lookup uses it
         * as its key, so client and service must use the identical string.
         */
        private static final String DESCRIPTOR = "com.cmcm.livelock.download.ipc.IDownloadVideo";

        /**
         * The codes start at FIRST_CALL_TRANSACTION, the lowest value open to user calls. Proxy
         * and stub share this numbering, so renumbering changes the wire protocol between builds.
         */
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_START = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_CANCEL = IBinder.FIRST_CALL_TRANSACTION + 3;
    }
}
