/*
 * Splits "sender: text" content into title and body. Otherwise it flags the message hidden, folds
 * the old title into the content and titles the message with the app label.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.PackageUtils;

import java.util.List;

public final class MyWorldMessage extends FlaggedMessage {

	public MyWorldMessage() {
		super(1056);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		final String msg = getContent();
		final String searchFor = ": ";
		final int colon = msg.indexOf(searchFor);
		if (colon != -1 && colon != 0) {
			setTitle(msg.substring(0, colon));
			setContent(msg.substring(colon + searchFor.length()));
			setShouldShow(true);
		} else {
			ensureCloudRules();
			// For example, title "News" and content "Update" become content "News - Update".
			setContent(getTitle() + " - " + msg);
			String sender = null;
			try {
				sender = PackageUtils.getAppLabel("ru.mail.my");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// The label lookup can throw or return null, and either way the fixed name is used.
			if (sender == null) {
				sender = "My World";
			}
			setTitle(sender);
			setShouldShow(true);
		}
	}
}
