package com.cmcm.livelock.message.model;

import java.util.List;

/**
 * Hides a message with an empty title and clears its content. Any other title sets the hidden flag
 * and keeps the message shown.
 */
public final class PlainTextMessage extends FlaggedMessage{

	public PlainTextMessage() {
		super(1040);
	}

	@Override
	protected final void rebuild(List<AbstractNotificationMessage> active) {
		
		if (getTitle().length() == 0) {
			setContent((String) null);
			setShouldShow(false);
		} else {
			// charAt(0) is reached only after the empty-title check above. Both branches act the
			// same, so this value does not change the outcome.
			boolean firstWordSingleLetter = !getTitle().contains(" ") && Character.isLetter(getTitle().charAt(0));
			if (firstWordSingleLetter) {
				ensureCloudRules();
				setShouldShow(true);
			}
			else {
				ensureCloudRules();
				setShouldShow(true);
			}
			
		}
	}

}
