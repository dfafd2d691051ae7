/*
 * Titles the message with the label of the "com.dietcoacher.sos" app. Below API 21, when at least
 * three lines exist, the content is replaced with the third line.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;

import com.alterel.app.util.PackageUtils;

import java.util.List;

public final class SosMessage extends AbstractNotificationMessage {

	public SosMessage() {
		super(3002);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		String sender = null;
		try {
			sender = PackageUtils.getAppLabel("com.dietcoacher.sos");
		} catch (RuntimeException e) {
			e.printStackTrace();
			setTitle((String) null);
			setContent((String) null);
			setShouldShow(false);
		}

		if (sender != null) {
			setTitle(sender);
			if (Build.VERSION.SDK_INT >= 21 || getLines().size() < 3) {
				// bypass
			} else {
				String line = getLines().get(2);
				setContent(line);
			}
			setShouldShow(true);
		}
	}

}
