package com.cmcm.livelock.message.model;

/**
 * Predicate over notification items; matching may keep state between calls, which reset clears.
 */
public interface NotificationFilter {
	
	/**
	 * Returns if the given notification is to be included
	 * @param notification Item to check
	 * @return true if should be included, false otherwise
	 */
	public boolean matches(NotificationItem notification);

	/**
	 * Resets the matching state
	 */
	public void reset();
	
}
