/*
 * Parses MeetMe notifications in one of two ways. A title without " MeetMe" takes its content from
 * the ticker text after the first ": ". A title with " MeetMe" uses the last expanded sub-line and
 * sets the priority or hidden flag inherited from FlaggedMessage.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class MeetMeMessage extends FlaggedMessage {

	public MeetMeMessage() {
		super(1048);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (!getTitle().contains(" MeetMe")) {
			final String ticker = getTicker();
			final int colon = ticker.indexOf(": ");
			// For example, ticker "Anna: hi" replaces the content with "hi" and keeps the title.
			// An empty remainder leaves the content as it was.
			if (colon != -1 && colon != 0) {
				final String message = getTicker()
						.substring(colon + ": ".length());
				if (!StringUtils.isEmpty(message))
					setContent(message);
			}
			setShouldShow(true);
		} else {
			if (!belowJellyBean) {
				if (getSubLines().size() != 0) {
					final String message = getSubLines().get(
							getSubLines().size() - 1);
					// A last sub-line in "sender: text" form becomes the content and marks the
					// message priority. Anything else marks it hidden.
					if (message.contains(": ")) {
						setContent(message);
						markNotMessage();
						setShouldShow(true);
					} else {
						ensureCloudRules();
						setShouldShow(true);
					}
				} else {
					ensureCloudRules();
					setShouldShow(true);
				}
			} else {
				ensureCloudRules();
				setShouldShow(true);
			}
		}
	}
}
