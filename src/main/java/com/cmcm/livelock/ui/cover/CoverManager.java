/*
 * Process-wide singleton that holds at most one CoverViewContainer and forwards messages to its
 * handler. CoverViewContainer registers itself in addCover and clears itself in removeCover. While
 * no container is set, every send is dropped and both queries return false. The holder class
 * creates the instance on the first getInstance call, and JVM class initialisation makes that
 * creation thread-safe.
 */
package com.cmcm.livelock.ui.cover;

import android.os.Message;

/**
 * 得到cover container
 */
public final class CoverManager {
    private CoverViewContainer container;

    private CoverManager() {}

    public static CoverManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setContainer(CoverViewContainer container) {
        this.container = container;
    }

    public void clearContainer() {
        this.container = null;
    }

    public void sendDefaultMessage() {
        if (container != null) {
            container.handler.sendEmptyMessage(100);
        }
    }

    /**
     * Uses message code 100 with the runnable as its payload, so the handler runs the runnable
     * first and then unlocks.
     */
    public void postDelayedRunnable(long delay, CoverRunnable runnable) {
        if (container != null) {
            Message msg = container.handler.obtainMessage(100, runnable);
            container.handler.sendMessageDelayed(msg, delay);
        }
    }

    public void sendMessage(int msg) {
        if (container != null) {
            container.handler.sendEmptyMessage(msg);
        }
    }

    public boolean isContainerShowing() {
        return container == null ? false : container.isShowing();
    }

    public boolean isMessageShowing() {
        return container == null ? false : container.isMessageLayoutVisible();
    }

    private static final class InstanceHolder {
        private static final CoverManager INSTANCE = new CoverManager();
    }
}
