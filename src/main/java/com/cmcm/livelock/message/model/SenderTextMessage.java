/*
 * Splits the ticker at the earlier of ": " and the full-width colon form into a sender title and
 * text, as in "Ann: hi". With no separator, or one at index 0, the message is marked hidden, keeps
 * the whole ticker as content and is not shown.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class SenderTextMessage extends ConditionalMessage {
	public SenderTextMessage() {
		super(1012);
	}

	@Override
	protected final void rebuildJellyBean(List<AbstractNotificationMessage> merged) {
		String ticker = this.getTicker();
		// Sender and text are separated by an ASCII or a full-width colon
		int colonIndex = ticker.indexOf(": ");
		if (colonIndex == -1) {
			colonIndex = ticker.indexOf("\uff1a ");
		} else {
			int indexFullWidth = ticker.indexOf("\uff1a ");
			if (indexFullWidth != -1) {
				colonIndex = Math.min(colonIndex, indexFullWidth);
			}
		}

		if (colonIndex != -1 && colonIndex != 0) {
			String sender = ticker.substring(0, colonIndex);
			String shortText = ticker.substring(colonIndex + 2);
			this.setTitle(sender);
			this.setContent(shortText);
			this.setShouldShow(true);
		} else {
			this.markHidden();
			this.setContent(ticker);
			this.setShouldShow(false);
		}

	}
}
