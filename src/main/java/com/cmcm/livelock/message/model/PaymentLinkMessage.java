/*
 * Flags notifications titled "link" or "people you pay", in any case, as hidden. Any other title
 * leaves the message unchanged.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class PaymentLinkMessage extends FlaggedMessage {

	public PaymentLinkMessage() {
		super(1019);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if ("link".equals(getTitle().toLowerCase()) || "people you pay".equals(getTitle().toLowerCase())) { //$NON-NLS-1$  //$NON-NLS-2$
			ensureCloudRules();
		}
		
	}

}
