/*
 * Parses content of the form "@sender..." into a sender and a message, but only when the title
 * reads "instamessage" in any case. Any other title blanks the message. The split point is a "[",
 * a ": " or a space, depending on which are present.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class InstaMessage extends FlaggedMessage {

	public InstaMessage() {
		super(1042);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (!getTitle().toLowerCase().equals("instamessage")) {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(true);
			return;
		}
		final String content = getContent();
		// A lone "@", or content without a leading "@", is flagged hidden.
		if (content.length() <= 1 || !content.startsWith("@")) {
			ensureCloudRules();
			setShouldShow(true);
			return;
		}
		final String proposedMessage = content.substring(1);
		
		int squareBracketStart = proposedMessage.indexOf("[");
		final int squareBracketEnd = proposedMessage.indexOf("]");

		int colon = proposedMessage.indexOf(": ");
		int space = proposedMessage.indexOf(" ");

		boolean hasBracket = squareBracketStart != -1
				&& squareBracketEnd > squareBracketStart;
		boolean hasColon = colon != -1;
		// Scenario 1 is a bracket pair with no colon before it. Scenario 2 is a colon with no
		// bracket pair, or a colon before the bracket. Scenario 3 has neither.
		int scenario = 1;
		if (hasBracket) {
			if (hasColon && colon < squareBracketStart) {
				scenario = 2;
			}
		} else {
			if (hasColon) {
				scenario = 2;
			} else {
				scenario = 3;
			}
		}

		switch (scenario) {
		case 1:
			if (squareBracketStart == 0) {
				// special case: message starts with a "["
				setContent((String) null);
				setShouldShow(false);
			} else {
				// For example, "@anna[photo]" gives title "anna" and content "[photo]", with the
				// bracket kept.
				setTitle(proposedMessage.substring(0, squareBracketStart));
				setContent(proposedMessage.substring(squareBracketStart));
				setShouldShow(true);
			}
			break;
		case 2:
			if (colon == 0) {
				// special case: message starts with a ": "
				setContent((String) null);
				setShouldShow(false);
			} else {
				// For example, "@anna: hi [x]" gives title "anna" and content "hi [x]".
				setTitle(proposedMessage.substring(0, colon));
				setContent(proposedMessage.substring(colon + 2));
				setShouldShow(true);
			}
			break;
		case 3:
			if (space != -1) {
				if (space == 0) {
					// special case: message starts with a space
					setContent((String) null);
					setShouldShow(false);
				} else {
					// For example, "@anna liked" gives title "anna" and content "liked". A word
					// with no space at all is hidden.
					setTitle(proposedMessage.substring(0, space));
					setContent(proposedMessage.substring(space + 1));
					setShouldShow(true);
				}
			} else {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(false);
			}
			break;
		default:
			break;
		}
		
	}

}
