/*
 * Base for providers that forward notification events to one attached consumer. attach and detach
 * call the subclass hooks onInit and onUninit once per attach and detach cycle.
 */
package com.cmcm.livelock.message.provider;

import com.alterel.notification.MessageConsumer;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.message.model.NotificationItem;
import com.cmcm.livelock.util.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MessageProvider {
    /**
     * Static, so one lock serializes attach, detach and dispatch across every provider subclass,
     * not just within one instance.
     */
    protected static final Lock lock = new ReentrantLock();
    private MessageConsumer delegate = null;
    private boolean attached = false;

    /**
     * A second attach before detach is ignored, and the first delegate is kept.
     */
    public final void attach(MessageConsumer delegate) {
        lock.lock();
        try {
            if (!attached) {
                this.delegate = delegate;
                this.onInit();
                attached = true;
            }
        } finally {
            lock.unlock();
        }
    }

    public final void detach() {
        lock.lock();
        try {
            if (attached) {
                this.onUninit();
                attached = false;
                if (delegate != null) {
                    delegate = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    protected void onInit() {
    }

    protected void onUninit() {
    }

    /**
     * Events are dropped while the message notification switch in settings is off or no consumer
     * is attached. The consumer's onMessage runs while the lock is held.
     */
    public final void dispatch(int eventId, NotificationItem data) {
        this.lock.lock();
        try {
            if (!LockerSettings.getInstance().isMessageNotifySwitch()) {
                LogUtil.info("KMessageAbstractProvider", " switch closed");
                return;
            }

            if (this.delegate != null) {
                this.delegate.onMessage(eventId, data);
            }
        } finally {
            this.lock.unlock();
        }
    }
}
