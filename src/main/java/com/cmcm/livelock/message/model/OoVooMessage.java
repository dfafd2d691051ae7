/*
 * For notification ids 0, 1001 and 1343 with the title "oovoo" in any case, splits "sender: text"
 * content into title and content. For example, "Anna: hi" gives title "Anna" and content "hi". A
 * separator at index 0 gives an empty title.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

/**
 * OoVoo notification filter.
 */
public final class OoVooMessage extends AbstractNotificationMessage {

	public OoVooMessage() {
		super(1014);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		final long id = getId();
		if (id == 0
				|| id == 1001
				|| id == 1343) {
			if (getTitle().equalsIgnoreCase("oovoo")) {
				final String msg = getContent();
				final int colon = msg.indexOf(": ");
				if (colon != -1) {
					final String sender = msg.substring(0, colon);
					final String message = msg.substring(colon + 2);
					setTitle(sender);
					setContent(message);
				}
			}
		}
	}
}
