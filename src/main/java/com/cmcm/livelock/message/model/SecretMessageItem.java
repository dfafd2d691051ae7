package com.cmcm.livelock.message.model;

/**
 * A row shown while secret protection is on: a single line without the message text.
 */
public class SecretMessageItem extends DefaultMessageItem {

    public SecretMessageItem(NotificationItem msg) {
        super(msg);
    }

    @Override
    protected void onAdd(NotificationItem item) {
        super.onAdd(item);
        setContent(null);
    }

    @Override
    protected void onRemove(NotificationItem item) {
        super.onRemove(item);
        setContent(null);
    }

    /**
     * Not a group, so the row shows this item's own, emptied text.
     */
    @Override
    public boolean isGroup() {
        return false;
    }
}
