/*
 * Parses a chat-summary notification whose third expanded sub-line holds "sender  message", split
 * at a double space. ListedMessage.rebuild calls setLines only from JellyBean on. When a sender
 * name is cut short with "...", the full name is recovered from the comma-separated content.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class ChatSummaryMessage extends ListedMessage {

	public ChatSummaryMessage() {
		super(1016);
	}

	@Override
	protected final void setLines(final List<AbstractNotificationMessage> active) {

		List<String> subLines = getSubLines();
		if (subLines.size() == 0) {
			setShouldShow(true);
			return;
		}

		// Fewer than three sub-lines means there is no summary line to parse, so the message is
		// blanked and hidden.
		if (subLines.size() < 3) {
			setContent((String) null);
			setTitle((String) null);
			setShouldShow(false);
			return;
		}
		String line = subLines.get(2);

		final int doubleSpaceIndex = line.indexOf("  ");

		if (doubleSpaceIndex == -1) {
			setContent((String) null);
			setTitle((String) null);
			setShouldShow(false);
			return;
		}

		// For example, "Anna  see you" gives title "Anna" and content "see you".
		String title = line.substring(0, doubleSpaceIndex).trim();
		String message = line.substring(doubleSpaceIndex + 2).trim();

		if (title.length() == 0) {
			setContent((String) null);
			setTitle((String) null);
			setShouldShow(false);
			return;
		}

		/*
		 * A sender name cut off with "..." is replaced by the matching full
		 * name from the content.
		 */
		if (title.endsWith("...")) {
			String[] senders = getContent().split(", ");
			if (senders.length > 0) {
				for (String sender : senders) {
					// For example, "An..." matches "Anna" in content "Bob, Anna", and the first
					// prefix match is used.
					if (sender.startsWith(title.substring(0, title.length()
							- "...".length()))) {
						title = sender;
						break;
					}
				}
			}
		}
		
		setTitle(title);
		setContent(message);
		setShouldShow(true);
	}

	@Override
	protected void rebuildDefault(final List<AbstractNotificationMessage> active) {
		List<String> subLines = getSubLines();
		// An id of 0 clears the text but still shows the message. Any expanded sub-lines hide it.
		if (getId() == 0) {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(true);
		} else if (subLines.size() != 0) {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(false);
		} else {
			setShouldShow(true);
		}
	}

	@Override
	protected final boolean isSimilarTo(final AbstractNotificationMessage other) {
		return super.compareMessages(other, lollipopOrLater, true, true);
	}

}
