package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import com.alterel.notification.IdMapper;

/**
 * Common read view of one posted notification. NotificationFilter tests it through matches, and
 * GroupedNotification extends it, redefining isSameAs to mean the two items belong in one group
 * rather than being the same notification.
 */
public interface NotificationItem {

	/**
	 * @return the type for this item
	 */
	public int getType();

	/**
	 * @return the key for this item
	 */
	public String getKey();

	/**
	 * @return the timestamp for this item
	 */
	public long getTimestamp();

	/**
	 * @return the title for this item
	 */
	public String getTitle();

	/**
	 * @return the content text for this item
	 */
	public String getContent();

	/**
	 * @return other supplementary data for this item
	 */
	public IdMapper getExtras();

	/**
	 * @return the notification icon for this item
	 */
	public Bitmap getIcon();

	/**
	 * @return the notification id for this item
	 */
	public int getId();

	/**
	 * @return the notification tag for this item
	 */
	public String getTag();

	/**
	 * @return true if the item is clearable
	 */
	public boolean isClearable();

	/**
	 * @return true if the item is ongoing(sticky)
	 */
	public boolean isOngoing();

	/**
	 * @return true if the item will be shown in the list or false if it should
	 *         be hidden
	 */
	public boolean isVisible();

	/**
	 * @return true if the item's content should be hidden in secret mode
	 */
	public boolean isPrivate();

	/**
	 * @return the sub text for this item
	 */
	public String getSubText();

	/**
	 * Determines if the given item is the same as the internal item
	 * 
	 * @param item
	 *            The item to compare with
	 * @return true if the two items represent the same notification, false
	 *         otherwise
	 */
	public boolean isSameAs(NotificationItem item);
}
