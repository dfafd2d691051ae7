package com.cmcm.livelock.message.model;

/**
 * One row of the cover list: the messages of one sender in one app, newest first. The row's own
 * fields follow its newest message.
 */
public class DefaultMessageItem extends MessageHistory {

    public DefaultMessageItem(NotificationItem msg) {
        super(msg);
    }

    @Override
    protected void onAdd(NotificationItem item) {
        copyFrom(item);
    }

    @Override
    protected void onRemove(NotificationItem item) {
        if (getCount() > 0) {
            copyFrom(getMessages().get(0));
        }
    }

    /**
     * An item belongs here when the newest message can merge with it.
     */
    @Override
    public boolean isSameAs(NotificationItem item) {
        if (getCount() == 0) {
            return false;
        }
        NotificationItem newest = getMessages().get(0);
        return newest == item || (newest instanceof BaseMessage && ((BaseMessage) newest).isComparableTo(item));
    }

    @Override
    public boolean isVisible() {
        return getCount() == 0 || getMessages().get(0).isVisible();
    }
}
