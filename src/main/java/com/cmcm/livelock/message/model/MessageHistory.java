/*
 * Group message holding a newest-first list of child items, exposed through a read-only view.
 * addChild and setSender add items, though setSender skips one whose title and content match an
 * item already held. setRecipient removes an item, and removeChild resets the list to a single
 * item. Each change calls the subclass hook onAdd or onRemove. setParent borrows the Notification
 * of a parent notification message.
 */
package com.cmcm.livelock.message.model;

import android.app.Notification;

import com.alterel.notification.parser.core.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MessageHistory extends BaseMessage implements GroupedNotification {

    private List<NotificationItem> messages = new ArrayList<NotificationItem>();
    /**
     * Wraps the same list, so getMessages sees every later change but callers cannot modify it.
     */
    private List<NotificationItem> messagesView = Collections.unmodifiableList(messages);

    protected MessageHistory() {
    }

    /**
     * Runs onReplace, and so the subclass onAdd, during construction, before the subclass's own
     * field initializers run.
     */
    protected MessageHistory(NotificationItem msg) {
        removeChild(msg);
    }

    @Override
    public final int getCount() {
        return messages.size();
    }

    @Override
    public final List<NotificationItem> getMessages() {
        return messagesView;
    }

    @Override
    public final void addChild(NotificationItem msg) {
        messages.add(0, msg);
        onAdd(msg);
    }

    @Override
    public final void removeChild(NotificationItem msg) {
        // Clears the list and keeps msg as its only item.
        messages.clear();
        messages.add(msg);
        onReplace(msg);
    }

    @Override
    public final void setParent(NotificationItem parent) {
        // Parents that are not notification messages, or that have no parsed data or Notification,
        // are ignored.
        if (parent == null || !(parent instanceof AbstractNotificationMessage)) {
            return;
        }
        AppLog parentData = ((AbstractNotificationMessage) parent).getNotificationData();
        if (parentData == null) {
            return;
        }
        Notification parentNotification = parentData.getNotification();
        if (parentNotification != null) {
            setNotification(parentNotification);
        }
    }

    @Override
    public void setSender(NotificationItem sender) {
        if (sender == null) {
            return;
        }
        // An item matching by title and content is dropped; otherwise sender is prepended, just as
        // with an empty list.
        if (!messages.isEmpty()) {
            for (NotificationItem item : messages) {
                if (isSameMessage(item, sender)) {
                    return;
                }
            }
            messages.add(0, sender);
            onAdd(sender);
        } else {
            messages.add(0, sender);
            onAdd(sender);
        }
    }

    private boolean isSameMessage(NotificationItem item1, NotificationItem item2) {
        if (item1 == null || item2 == null) {
            return false;
        }
        String title1 = item1.getTitle();
        // An existing item with a null title or content never matches, so setSender always adds
        // the new one.
        if (title1 == null || !title1.equals(item2.getTitle())) {
            return false;
        }
        String message1 = item1.getContent();
        if (message1 == null || !message1.equals(item2.getContent())) {
            return false;
        }
        return true;
    }

    @Override
    public void setRecipient(NotificationItem recipient) {
        // onRemove runs even when recipient was not in the list.
        messages.remove(recipient);
        onRemove(recipient);
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    protected void onReplace(NotificationItem item) {
        onAdd(item);
    }

    protected abstract void onAdd(NotificationItem item);

    protected abstract void onRemove(NotificationItem item);

}
