/*
 * Answers whether a package is filtered by asking a remote service through a bound CoverIpcBinder,
 * caching each answer per package with the time it was fetched. Binding is asynchronous: connect
 * starts it, and ipcBinder is filled in only when the connector reports onConnected. Until then
 * queries fall back to a cached answer or false. setContext must be called before the first query
 * that binds, since bind uses the stored context.
 */
package com.cmcm.livelock.message.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.cmcm.livelock.binder.ServiceConnector;
import com.cmcm.livelock.message.ipc.CoverIpcBinder;
import com.cmcm.livelock.message.ipc.CoverIpcBinderImpl;
import com.cmcm.livelock.util.StringUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public final class MessageManager {
    private static final class InstanceHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }

    /**
     * Package name to (fetch time in milliseconds, filtered flag); the cache survives release.
     */
    private final Map<String, AbstractMap.SimpleEntry<Long, Boolean>> cache = new HashMap<>();
    private Context context = null;
    private ServiceConnector binderConnection = null;
    private CoverIpcBinder ipcBinder = null;
    /**
     * Keeps a second connect from starting another bind while one is in progress.
     */
    private boolean connecting = false;

    private MessageManager() {}

    public static MessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Clears the connection so the next query binds again; cached answers are kept.
     */
    public final void release() {
        if (this.binderConnection != null) {
            try {
                this.binderConnection.unbind();
            } catch (RuntimeException e) {
            }
        }
        this.binderConnection = null;
        this.ipcBinder = null;
        this.connecting = false;
    }

    public final boolean isAllowed(final String packageName) {
        return this.isAllowed(packageName, false);
    }

    public final boolean isAllowed(final String packageName, final boolean force) {
        // Null or empty names are never looked up or cached.
        if (StringUtils.isEmpty(packageName)) return false;

        final long now = System.currentTimeMillis();
        boolean output = false;
        boolean isVerified = false;

        if (this.cache.containsKey(packageName)) {
            final AbstractMap.SimpleEntry<Long, Boolean> entry = this.cache.get(packageName);

            // A missing entry or a null time or flag throws during unboxing. The entry is then
            // treated as expired and unverified, so a failed lookup returns false.
            long time = -1;
            boolean expired = true;

            try {
                time = entry.getKey();
                output = entry.getValue();
                expired = false;
            } catch (NullPointerException e) { // usually, unboxing failed when a value is null
            }

            // a cached positive result lives longer than a negative one
            if (!expired) {
                isVerified = true;
                // Example: a true answer fetched 100 s ago is still used (limit 120 s); a false
                // answer fetched 40 s ago is expired (limit 30 s).
                if ((now - time) > (output ? 120 * 1000 : 30 * 1000)) {
                    expired = true;
                }
            }

            // force skips even a fresh cached answer and queries the service.
            if (!expired && !force) {
                return output;
            }
        }
        // Connection failures are logged and swallowed so the query can still fall back to the
        // cache.
        try {
            this.connect();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Right after the first connect this is usually still null, because binding completes
        // later through onConnected.
        if (this.ipcBinder != null) {
            Boolean rejected = null;
            try {
                rejected = this.ipcBinder.isAppFiltered(packageName);
            } catch (DeadObjectException e) {
                try {
                    SystemInfoLogger.writeLog("Notification", "KMessageManager -> onPosted: DeadObjectException "
                        + e.getMessage());
                } catch (RuntimeException les) {
                }
                if (this.binderConnection != null) {
                    try {
                        this.binderConnection.unbind();
                    } catch (RuntimeException e1) {
                    }
                }
                this.binderConnection = null;
                this.ipcBinder = null;
                try {
                    this.connect();
                } catch (RuntimeException e1) {
                    e1.printStackTrace();
                }
            } catch (RemoteException e) {
                try {
                    SystemInfoLogger.writeLog("Notification", "KMessageManager -> onPosted: RemoteException: "
                        + e.getMessage());
                } catch (RuntimeException les) {
                }
            }

            // The answer is cached with the time the query started, not when it returned.
            if (rejected != null) {
                output = rejected.booleanValue();
                
                final AbstractMap.SimpleEntry<Long, Boolean> entry = new AbstractMap.SimpleEntry<>(now, rejected);
                this.cache.put(packageName, entry);
            } else if (!isVerified) {
                output = false;
            }
        } else if (!isVerified) {
            output = false;
        }

        return output;
    }

    private void bindIpc() {
        if (this.binderConnection != null) {
            // The binder is looked up by the implementation class; a null result leaves ipcBinder
            // unchanged.
            final IBinder obj = this.binderConnection.getBinderFor(CoverIpcBinderImpl.class);
            if (obj != null) {
                this.ipcBinder = CoverIpcBinderImpl.asInterface(obj);
            }
        }
    }

    private void connect() {
        // Does nothing while a bind is in flight or a connection object already exists.
        if (!this.connecting && this.binderConnection == null) {
            this.connecting = true;
            try {
                this.binderConnection = new ServiceConnector(new ServiceConnector.Listener() {
                    @Override
                    public void onConnected() {
                        // The flag is cleared before binding the interface, so a failed lookup in
                        // bindIpc does not block later attempts once the connection is dropped.
                        connecting = false;
                        bindIpc();
                    }
                });
                this.binderConnection.bind(this.context);
            } catch (RuntimeException e) {
                // The flag is reset so a later call can retry; the exception is rethrown, and
                // isAllowed catches it.
                this.connecting = false;
                throw e;
            }
        }
    }
}
