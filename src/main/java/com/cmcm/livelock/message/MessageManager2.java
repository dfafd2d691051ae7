/*
 * Singleton that takes notification events through onMessage, spaces them at least 200 ms apart on
 * a Handler, and applies each one to a list of grouped notifications on the handler's thread.
 * Event codes 1, 2, 3, 0 and -1 select update, insert, change, replace and delete. Each of these
 * finds the matching group with findIndex, then either changes that group or builds a new one with
 * createModel, and reports the result through notifyObserver. When an observer is registered, the
 * change is passed to it; without one, this class edits the list itself. init must run first,
 * because it creates the list, the handler and the lock, and the handler drops events until it has
 * run.
 */
package com.cmcm.livelock.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.alterel.notification.MessageConsumer;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.message.model.DefaultMessageItem;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.message.model.NotificationFilter;
import com.cmcm.livelock.message.model.NotificationItem;
import com.cmcm.livelock.message.model.SecretMessageItem;
import com.cmcm.livelock.message.provider.ContextProvider;
import com.cmcm.livelock.message.provider.GuideProvider;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MessageManager2 implements MessageConsumer {

    /**
     * Set to false by register; while true, notifyObserver drops type-1 changes for which
     * isBlocked returns true.
     */
    boolean muted;

    public interface MessageObserver {
        void onMessageChanged(int type, GroupedNotification msgCollection, int index);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    private MessageObserver observer;

    private Handler handler;

    private HashMap<String, CountListener> countListeners;

    /**
     * Index 0 is the head, where new groups are added and moved groups go; init seeds it with the
     * guide group when one exists.
     */
    private Vector<GroupedNotification> messages;

    private Vector<Object> pending = new Vector<>();

    /**
     * Guards iteration over countListeners; it is created in init, so onMessage needs init to have
     * run.
     */
    private Object lock;

    private MessageManager2() {
    }

    private boolean initialized = false;

    /**
     * Runs its body once, or again if the list is null. The handler it builds binds to the calling
     * thread's Looper, so it must be called on a thread that has one.
     */
    public synchronized void init(Context context) {
        if (!initialized || messages == null) {
            initialized = true;
            GroupedNotification model = GuideProvider.getInstance().getGuide();
            messages = new Vector<>();
            if (null != model) {
                messages.add(model);
            }
            handler = new DispatchHandler();
            countListeners = new HashMap<>();
            lock = new Object();
            ContextProvider.getInstance().attach(this);
        }
    }


    private void notifyCountListeners(int type) {
        synchronized (lock) {
            for (String pack : countListeners.keySet()) {
                countListeners.get(pack).onCountChanged(type);
            }
        }
    }

    /**
     * Holder idiom: the instance is created on first use of getInstance, and class loading makes
     * that creation happen once.
     */
    private static final class ManagerHolder {
        private static final MessageManager2 instance = new MessageManager2();
    }

    public static MessageManager2 getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * Returns the live Vector rather than a copy, so callers see later edits.
     */
    public List<GroupedNotification> getMessages() {
        if (!initialized) {
        }
        return messages;
    }

    /**
     * Sums each group's own count and skips null entries; for example, groups holding 2 and 3
     * items give 5.
     */
    public int getCount() {
        int count = 0;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                GroupedNotification msg = messages.get(i);
                if (msg != null) {
                    count += msg.getCount();
                }
            }
        }
        return count;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The group itself is sent as the item under code -1, so it passes through the same delay and
     * deleteMessage path, and findIndex matches it by identity.
     */
    public void removeAt(int index) {
        if (index >= 0 && index < messages.size()) {
            NotificationItem item = messages.get(index);
            dispatchMessage(-1, item);
        }
    }


    /**
     * Attaches to MessageManager only when the message-notify switch is on, but always to
     * GuideProvider; it returns the live list, which the observer then shares with this class.
     */
    public List<GroupedNotification> register(Context context, MessageObserver observer) {
        muted = false;
        this.observer = observer;
        if (LockerSettings.getInstance().isMessageNotifySwitch()) {
            MessageManager.getInstance().attach(this);
        }

        GuideProvider.getInstance().attach(this);
        return this.messages;
    }

    /**
     * With the observer cleared, later events make notifyObserver edit the list here.
     */
    public void unregister() {
        this.observer = null;
        GuideProvider.getInstance().detach();
        MessageManager.getInstance().detach();
    }

    @Override
    public synchronized void onMessage(int what, NotificationItem item) {
        SystemInfoLogger.writeLog(TAG,
                "KMessageManagerWrapper -> onChange " +
                        what + "packname: " + item.getKey() + " id:" + item.getId());
        dispatchMessage(what, item);

        notifyCountListeners(what);
    }

    private void dispatchMessage(int what, NotificationItem item) {
        LogUtil.info(TAG, "_AD_ dispatchMessage   "
                + (null != item ? ("type=" + what + " title:" + item.getTitle()) : " NULL") + " mHandler="
                + (null != handler));
        // Before init the handler is null and the event is dropped.
        if (null != handler) {
            //Handler处理延迟.
            long now = SystemClock.uptimeMillis();
            // lastDispatchTime can lie in the future while earlier messages are still queued,
            // which makes the interval negative.
            long interval = now - lastDispatchTime;
            // A negative interval means earlier messages are still queued. That backlog is added
            // to the full 200 ms delay, so this one fires after the last of them.
            long backlog = 0L;
            if (interval < 0L) {
                backlog = -interval;
                interval = 0L;
            }
            // Example: last dispatch at 1000 and now 1050 gives a delay of 150, and
            // lastDispatchTime becomes 1200; a call at 1100 then has a backlog of 100 and a delay
            // of 300, so it fires at 1400, keeping 200 ms between deliveries.
            if (interval < DELAY) {
                long delayTime = DELAY - interval + backlog;
                handler.sendMessageDelayed(handler.obtainMessage(what, item), delayTime);
                lastDispatchTime = SystemClock.uptimeMillis() + Math.abs(delayTime);
            } else {
                Message m = handler.obtainMessage(what, item);
                m.sendToTarget();
                lastDispatchTime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * Codes: 1 is a new group for the head, 2 is an existing group at index moving to the head, 0
     * is a group changed in place, and -1 is a removal at index.
     */
    private void notifyObserver(int what, GroupedNotification model, int index) {
        LogUtil.info(TAG, "_AD_ notifyObserver   "
                + (null != model ? (what + " id:" + model.getTitle()) : " NULL") + " mObserver="
                + observer + "");

        // Every code except removal sets the new-notification flag.
        if (what != -1) {
            LockerSettings.getInstance().setNewNotificationAdd(true);
        }

        // In-place and move-to-head changes also post a new anonymous-class instance on the
        // default EventBus.
        if (what == 0 || what == 2) {
            EventBus.getDefault().post(new Object() {
            });
        }
        if (muted && what == 1 && isBlocked(model)) {
            LogUtil.info(TAG, "_AD_ notifyObserver   RETURN!!!!");
        } else if (null != observer) {
            observer.onMessageChanged(what, model, index);
        } else {

            // Code 0 needs no edit because the group was already changed in place. Code 2 removes
            // and re-adds at 0; for example, the group at 3 becomes 0 and the old 0 to 2 shift to
            // 1 to 3.
            if (messages != null && initialized) {
                SystemInfoLogger.writeLog(TAG, "KMessageManagerWrapper -> operation message list not in UI");
                switch (what) {
                    case 1:// insert to header
                        messages.add(0, model);
                        break;
                    case 2:
                        GroupedNotification collection = messages.remove(index);
                        messages.add(0, collection);

                        break;
                    case -1:
                        messages.remove(index);
                        break;
                }
            }

            SystemInfoLogger.writeLog(TAG, "KMessageManagerWrapper -> notifyObserver: unregistered");
        }
    }

    /**
     * Handles code 1: the item is added as a child of its group, reported as 0 at the head or 2
     * elsewhere; with no group, a new one is reported as 1.
     */
    private void updateMessage(NotificationItem item) {
        int index = findIndex(item);
        if (index >= 0 && index < messages.size()) {
            GroupedNotification model = messages.get(index);
            model.addChild(item);
            if (index != 0) {
                notifyObserver(2, model, index);
            } else {
                notifyObserver(0,
                        model, 0);
            }
        } else {
            notifyObserver(1, createModel(item), 0);
        }
    }


    /**
     * Handles code 3: same flow as updateMessage, but it sets the group's sender instead of adding
     * a child.
     */
    private void applyChange(NotificationItem item) {
        int index = findIndex(item);
        if (index >= 0 && index < messages.size()) {
            GroupedNotification model = messages.get(index);
            model.setSender(item);
            if (index != 0) {
                notifyObserver(2, model, index);
            } else {
                notifyObserver(0, model, 0);
            }
        } else {
            notifyObserver(1,
                    createModel(item), 0);
        }
    }

    /**
     * Handles code 0. A filter group that no longer matches the item is swapped for a new model at
     * the same index and then reset; if it still matches, nothing is reported. Any other group has
     * the item removed and is reported as 2.
     */
    private void replaceMessage(NotificationItem item) {
        int index = findIndex(item);
        if (index >= 0 && index < messages.size()) {
            GroupedNotification model = messages.get(index);
            if (model instanceof NotificationFilter) {
                if (!((NotificationFilter) model).matches(item)) {
                    GroupedNotification replacement = createModel(item);
                    messages.set(index, replacement);
                    ((NotificationFilter) model).reset();
                    notifyObserver(2,
                            replacement, index);
                }
            } else {
                model.removeChild(item);
                notifyObserver(2, model, index);
            }
        } else {
            notifyObserver(1, createModel(item), 0);
        }
    }

    /**
     * Handles code 2: the item is set as the group's parent and reported as code 0 at its current
     * index, which the observer-less path leaves in place even when the index is not 0.
     */
    private void insertMessage(NotificationItem item) {
        int index = findIndex(item);
        if (index >= 0 && index < messages.size()) {
            GroupedNotification model = messages.get(index);
            model.setParent(item);
            notifyObserver(0, model, index);
        } else {
            GroupedNotification model = createModel(item);
            model.setParent(item);
            notifyObserver(1,
                    model, 0);
        }
    }

    /**
     * Handles code -1; an item with no matching group produces no notification.
     */
    private void deleteMessage(NotificationItem item) {
        int index = findIndex(item);
        if (index >= 0 && index < messages.size()) {
            GroupedNotification model = messages.get(index);
            model.setRecipient(item);
            notifyObserver(-1, model,
                    index);
        }
    }

    /**
     * Returns the first group that is the item itself or reports isSameAs, or -1 when none matches
     * or the list is null.
     */
    private int findIndex(NotificationItem item) {
        if (messages != null) {
            int count = 0;
            for (GroupedNotification model : messages) {
                if (model == item || model.isSameAs(item)) {
                    return count;
                }
                count++;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * An item that is already a group is reused as is. Private items get SecretMessageItem when
     * secret protection is on, and all others get DefaultMessageItem, since the switch has only a
     * default case.
     */
    private GroupedNotification createModel(NotificationItem item) {
        GroupedNotification model;
        if (item instanceof GroupedNotification) {
            model = (GroupedNotification) item;
        }
        else {
            if (ContentSettings.getInstance().isMessageNotifySecretProtect() && item.isPrivate()) {
                SystemInfoLogger.debug("messagewrapper", "is in secret portect mode");
                model = new SecretMessageItem(item);
            } else {
                switch (item.getType()) {
                    default:
                        model = new DefaultMessageItem(item);
                        break;
                }
            }
        }
        return model;
    }

    public boolean hasMessages() {
        return messages != null && messages.size() > 0;
    }

    private boolean isBlockedByRule(NotificationItem message) {
        return false;
    }

    public boolean isBlocked(NotificationItem message) {
        return isBlockedByRule(message);
    }

    /**
     * Runs on the Looper that init's thread supplied and maps each code to its handler method; any
     * other code is only logged.
     */
    private final class DispatchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!initialized) {
                return;
            }

            NotificationItem item = (NotificationItem) msg.obj;
            switch (msg.what) {
                case 1:
                    updateMessage(item);
                    break;
                case 2:
                    insertMessage(item);
                    break;
                case 3:
                    applyChange(item);
                    break;
                case -1:
                    deleteMessage(item);
                    break;
                case 0:
                    replaceMessage(item);
                    break;
                default:
                    LogUtil.info(TAG, "_AD_ DelayMsgHandler.dispatchMessage   INVALID!" +
                            msg.what + " " + (null != item ? (" title:" + item.getTitle()) : " NULL")
                            + " mHandler=" + (null != handler));
                    break;
            }
        }
    }

    /**
     * Minimum spacing, in milliseconds, between delivered messages.
     */
    private static final long DELAY = 200L;

    /**
     * Uptime at which the last queued message is due to be delivered.
     */
    private long lastDispatchTime;
    private static final String TAG = "KMessageManagerWrapper";

}
