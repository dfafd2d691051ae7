/*
 * Supplies a pending guide message to the attached consumer and keeps it for a number of attach
 * and detach cycles. Each detach, while ready, uses up one count from showTime first and then from
 * sideEffectCount, and drops the message when the counter in use reaches zero. getGuide turns
 * whatever is pending into a GroupedNotification.
 */
package com.cmcm.livelock.message.provider;

import com.cmcm.livelock.message.model.BaseMessage;
import com.cmcm.livelock.message.model.DefaultMessageItem;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.message.model.ResourceMessageModel;
import com.cmcm.livelock.util.SystemInfoLogger;

public class GuideProvider extends MessageProvider {
    private static Object[] lock2 = new Object[0];
    private static volatile GuideProvider instance = null;
    boolean initialized = false;
    boolean ready = true;
    boolean idle;
    private int sideEffectCount;
    private int showTime;
    private BaseMessage pendingMessage;
    private static long lastTime = 0;

    public static GuideProvider getInstance() {
        if (instance == null) {
            synchronized (lock2) {
                if (instance == null) {
                    instance = new GuideProvider();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onInit() {
        initialized = true;
        SystemInfoLogger.debug("KGuideProvider", "init mShowTime==" + showTime + "  mSideEffectsCount==" + sideEffectCount);
        idle = showTime <= 0 && sideEffectCount <= 0;
        ready = true;
    }

    @Override
    protected void onUninit() {
        SystemInfoLogger.debug("KGuideProvider", "unInit ");
        initialized = false;
        // Example: with showTime 2 the message survives the first detach and is cleared on the
        // second. With both counters at 0, any pending message is cleared at once.
        if (ready) {
            if (showTime > 0) {
                showTime--;
                if (showTime == 0) {
                    pendingMessage = null;
                }
            } else if (sideEffectCount > 0) {
                sideEffectCount--;
                if (sideEffectCount == 0) {
                    pendingMessage = null;
                }
            } else {
                if (pendingMessage != null) {
                    pendingMessage = null;
                }
            }
        }
    }

    /**
     * Returns null when nothing is pending. A GroupedNotification is returned as is; any other
     * message is wrapped in a new DefaultMessageItem on each call, after its resources are
     * resolved if it is a ResourceMessageModel.
     */
    public GroupedNotification getGuide() {
        GroupedNotification item = null;
        if (pendingMessage == null) {
            return item;
        }
        if (pendingMessage instanceof GroupedNotification) {
            item = (GroupedNotification) pendingMessage;
        } else {
            if (pendingMessage instanceof ResourceMessageModel) {
                ((ResourceMessageModel) pendingMessage).resolveResources();
            }
            item = new DefaultMessageItem(pendingMessage);
        }
        return item;
    }

}
