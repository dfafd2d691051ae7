/*
 * For titles containing "(" and ending with ")", splits the content at its first ':' into a
 * trimmed sender title and text, e.g. "Ann : hi" gives "Ann" and "hi". A missing colon, null
 * content or empty sender clears and hides the message, and other titles are left as they are.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class NamedSenderMessage extends AbstractNotificationMessage {
	public NamedSenderMessage() {
		super(1035);
	}

	@Override
	protected final void rebuild(List<AbstractNotificationMessage> merged) {
		String title = getTitle();
		if (title != null && title.contains("(") && title.endsWith(")")) {
			String content = getContent();
			if (content != null) {
				int colonIndex = content.indexOf(":");
				if (colonIndex != -1) {
					String sender = content.substring(0, colonIndex).trim();
					String shortText = content.substring(colonIndex + 1).trim();
					if (StringUtils.isEmpty(sender)) {
						this.setTitle((String)null);
						this.setContent((String)null);
						this.setShouldShow(false);
					} else {
						this.setTitle(sender);
						this.setContent(shortText);
					}
					return;
				}
			}

			this.setTitle((String)null);
			this.setContent((String)null);
			this.setShouldShow(false);
		}
	}
}
