/*
 * Parses MeowChat notifications on JellyBean and later, using the count of expanded sub-lines
 * compared with ordinary lines. A summary line past the ordinary lines is split at a double space
 * into sender and message. The hidden flag from ConditionalMessage marks forms that carry no chat
 * text.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class MeowChatMessage extends ConditionalMessage {

	public MeowChatMessage() {
		super(1051);
	}

	@Override
	protected final void rebuildJellyBean(final List<AbstractNotificationMessage> active) {
		if (StringUtils.isEmpty(getTicker())) {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(true);
			return;
		}

		final List<String> subLines = getSubLines();
		if (subLines.size() == 0) {
			// With no sub-lines, content containing "@" is hidden. When the ticker differs, the
			// ticker is shown under the title "MeowChat".
			if (getContent().contains("@")) {
				if (getTicker().equals(getContent())) {
					markHidden();
					setShouldShow(true);
				} else {
					setTitle("MeowChat");
					setContent(getTicker());
					markHidden();
					setShouldShow(true);
				}
			} else {
				setShouldShow(true);
			}
			return;
		}

		final List<String> lines = getLines();
		// No sub-lines beyond the ordinary lines means there is no summary to read, so the message
		// is hidden and not shown. Exactly one extra sub-line is shown as it is.
		if (subLines.size() <= lines.size()) {
			markHidden();
			setShouldShow(false);
			return;
		} else if (subLines.size() - lines.size() == 1) {
			setShouldShow(true);
			return;
		}

		final String proposedChatSummaryLine = subLines.get(lines.size());
		final int doubleSpaceIndex = proposedChatSummaryLine.indexOf("  ");
		// For example, "Anna  hi" gives title "Anna" and content "hi". A missing double space, or
		// one at index 0, hides the message.
		if (doubleSpaceIndex == -1 || doubleSpaceIndex == 0) {
			markHidden();
			setShouldShow(false);
			return;
		}
		final String title = proposedChatSummaryLine.substring(0,
				doubleSpaceIndex);
		final String message = proposedChatSummaryLine
				.substring(doubleSpaceIndex + 2);
		setTitle(title);
		setContent(message);
		setShouldShow(true);
	}

	@Override
	protected final boolean isSimilarTo(AbstractNotificationMessage other) {
		return super.compareMessages(other, true, true, true);
	}

}
