/*
 * Blanks the message for any id other than 0 or 2, and for those two ids blanks it only when the
 * title is "kate mobile" in any case.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class KateMobileMessage extends AbstractNotificationMessage {

	public KateMobileMessage() {
		super(1015);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (getId() == 0 || getId() == 2) {
			if (getTitle() != null
					&& getTitle().toLowerCase().equals("kate mobile")) {
				setTitle((String) null);
				setContent((String) null);
				setShouldShow(true);
			}
		} else {
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(true);
		}
	}

}
