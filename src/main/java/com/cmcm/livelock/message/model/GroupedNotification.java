package com.cmcm.livelock.message.model;

import java.util.List;

/**
 * An item that also acts as a group. Children are added and removed one at a time, the group can
 * nest under a parent, and its sender and recipient templates are shared by every item in it.
 */
public interface GroupedNotification extends NotificationItem {

	public boolean isGroup();

	/**
	 * @param item
	 *            The item to compare with
	 * @return true if the two items should be grouped together, false otherwise
	 */
	@Override
	public boolean isSameAs(NotificationItem item);

	/**
	 * Associate the given item with this group.
	 */
	public void addChild(NotificationItem item);

	/**
	 * Dissociate the given item from this group.
	 */
	public void removeChild(NotificationItem item);

	/**
	 * Associates this group with a parent to be grouped into.
	 */
	public void setParent(NotificationItem item);

	/**
	 * Associates this group with a "sender" or user that is shared among all
	 * items in this group.
	 */
	public void setSender(NotificationItem senderTemplate);

	/**
	 * Associates this group with a "recipient" or user that is shared among all
	 * items in this group.
	 */
	public void setRecipient(NotificationItem recipientTemplate);

	/**
	 * @return the number of items in this group
	 */
	public int getCount();

	/**
	 * @return a list of all the messages in this grouped notification
	 */
	List<NotificationItem> getMessages();

}
