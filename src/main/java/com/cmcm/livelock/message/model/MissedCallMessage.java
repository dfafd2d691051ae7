/*
 * Reduces a missed-call notification to a sender title and call text, using the fixed "Missed
 * call(s)" title when no sender is found. Short notifications, up to 3 lines when lollipopOrLater
 * is set and 2 otherwise, are parsed from the title; longer ones from the last sub line.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class MissedCallMessage extends AbstractNotificationMessage {
	public MissedCallMessage() {
		super(1057);
	}

	@Override
	protected final void rebuild(List<AbstractNotificationMessage> merged) {
		List<String> lines = this.getLines();
		List<String> subLines = this.getSubLines();
		int maxLine = lollipopOrLater ? 3 : 2;
		if (lines.size() <= maxLine) {
			boolean fallback = true;
			String title = this.getTitle();
			// A title such as "New call from Ann" becomes "Ann"; a title without a leading "new "
			// or without " from " goes into the content instead.
			if (title.toLowerCase().startsWith("new ")) {
				int fromIndex = title.indexOf(" from ");
				if (fromIndex != -1) {
					this.setTitle(title.substring(fromIndex + " from ".length()));
					this.setShouldShow(true);
					fallback = false;
				}
			}

			if (fallback) {
				this.setTitle("Missed call(s)");
				this.setContent(title);
				this.setShouldShow(true);
			}
		} else {

			String lastLine = subLines.get(subLines.size() - 1);
			String[] senderCombinations = lastLine.split("\n");

			if(senderCombinations.length < 2) {
				this.setTitle((String)null);
				this.setContent((String)null);
				this.setShouldShow(false);
			} else {

				String content = senderCombinations[0];
				int colonIndex = content.indexOf(" : ");
				// A sender needs " : " after index 0 in the first line; e.g. "Ann : 2 calls"
				// followed by "today" gives content "2 calls\ntoday".
				if (colonIndex != -1 && colonIndex != 0) {
					String sender = content.substring(0, colonIndex);
					content = content.substring(colonIndex + " : ".length());
					this.setTitle(sender);

					// Following lines without their own sender belong to this message
					for(int lineIndex = 1; lineIndex < senderCombinations.length && !senderCombinations[lineIndex].contains(" : "); ++lineIndex) {
						content = content + "\n" + senderCombinations[lineIndex];
					}

					this.setContent(content);
					this.setShouldShow(true);
				} else {
					this.setTitle("Missed call(s)");
					this.setContent(content);
					this.setShouldShow(true);
				}

			}
		}
	}

	@Override
	protected final boolean isSimilarTo(AbstractNotificationMessage msg) {
		return super.compareMessages(msg, true, true, true);
	}
}
