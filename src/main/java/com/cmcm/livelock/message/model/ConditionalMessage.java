/*
 * Base class for messages that are parsed only from JellyBean on. Below that, rebuild does
 * nothing, every message counts as the same sender, and the change type is 0. Subclasses call
 * markHidden or markPriority while rebuilding. These flags then decide grouping in hasSameSender
 * and the value of getDefaultChangeType.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public class ConditionalMessage extends AbstractNotificationMessage {

	/**
	 * Neither flag is cleared anywhere in this class once it is set.
	 */
	private boolean hidden = false;
	private boolean priority = false;

	protected ConditionalMessage(int type) {
		super(type);
	}

	protected final void markHidden() {
		hidden = true;
		setShouldShow(true);
	}

	protected final void markPriority() {
		// A message already marked hidden cannot become priority, so hidden takes precedence.
		if (hidden)
			return;

		priority = true;
		setShouldShow(true);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (!belowJellyBean) {
			rebuildJellyBean(active);
		}
	}

	protected void rebuildJellyBean(final List<AbstractNotificationMessage> active) {
		super.rebuild(active);
	}

	@Override
	protected final boolean hasSameSender(AbstractNotificationMessage other) {
		// Two messages match when both are hidden, when both are priority, or when neither is
		// flagged and the inherited sender check agrees.
		return (belowJellyBean)
				|| (other instanceof ConditionalMessage
						&& ((hidden && ((ConditionalMessage) other).hidden)
								|| (priority && ((ConditionalMessage) other).priority) || (!hidden
								&& !((ConditionalMessage) other).hidden
								&& !priority
								&& !((ConditionalMessage) other).priority && super
									.hasSameSender(other))));
	}

	@Override
	public int getDefaultChangeType() {
		// The change type is 0 below JellyBean or when hidden, 1 when priority, and the inherited
		// value otherwise.
		return (!belowJellyBean && !hidden) ? priority ? 1
				: super.getDefaultChangeType() : 0;
	}
}
