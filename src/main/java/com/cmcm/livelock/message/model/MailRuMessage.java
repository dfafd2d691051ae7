/*
 * Rewrites Mail.Ru notifications as title "Mail.Ru" and content "sender line" using the expanded
 * lines. The line that is read depends on whether the device runs Lollipop or later. Too few
 * lines, or no usable line, blanks and hides the message.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class MailRuMessage extends ListedMessage {

	public MailRuMessage() {
		super(2003);
	}

	@Override
	protected final void setLines(final List<AbstractNotificationMessage> activeSet) {
		final List<String> lines = getLines();
		final List<String> subLines = getSubLines();
		if (lollipopOrLater) {
			if (lines.size() < 3) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(false);
			} else if (!StringUtils.isBlank(lines.get(2))
					|| subLines.size() - lines.size() == 1) {

				// For example, title "Anna" with third line "Hello" gives content "Anna Hello".
				final String to = lines.get(2);
				final String from = getTitle();
				setTitle("Mail.Ru");
				setContent(from + " " + to);
			} else if (subLines.size() <= lines.size()) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(false);
			} else {
				setTitle("Mail.Ru");
				// This is the first sub-line past the ordinary lines. The branch above guarantees
				// it exists, because there are more sub-lines than lines.
				setContent(subLines.get(lines.size()));
			}
		} else {
			if (lines.size() < 3) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(false);
			} else if (lines.get(1).contains("@")) {
				final String to = lines.get(lines.size() - 1);
				final String from = getTitle();
				setTitle("Mail.Ru");
				setContent(from + " " + to);
			} else if (subLines.size() <= lines.size()) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(false);
			} else {
				setTitle("Mail.Ru");
				setContent(subLines.get(lines.size()));
			}
		}

	}

}
