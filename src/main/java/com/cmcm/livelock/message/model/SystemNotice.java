/*
 * Base notification message whose similarity check passes true for all three options of
 * compareMessages.
 */
package com.cmcm.livelock.message.model;

/**
 * Representation for system notifications
 */
public final class SystemNotice extends AbstractNotificationMessage {

	public SystemNotice() {
		super(1023);
	}

	@Override
	protected final boolean isSimilarTo(final AbstractNotificationMessage other) {
		return super.compareMessages(other, true, true, true);
	}

}
