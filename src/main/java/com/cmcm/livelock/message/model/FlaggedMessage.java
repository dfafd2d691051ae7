/*
 * Abstract base for messages parsed on every release. It keeps a hidden flag, set by
 * ensureCloudRules, and a priority flag, set by markNotMessage. hasSameSender groups messages by
 * these flags. getDefaultChangeType maps them to 0, 1 or the inherited value. rebuildFromContent
 * gives subclasses a shared "sender: text" splitter.
 */
package com.cmcm.livelock.message.model;

public abstract class FlaggedMessage extends AbstractNotificationMessage {

	private boolean hidden = false;
	private boolean priority = false;

	protected FlaggedMessage(int type) {
		super(type);
	}

	protected final void ensureCloudRules() {
		hidden = true;
		setShouldShow(true);
	}

	protected final void markNotMessage() {
		// Priority is ignored once the hidden flag is set.
		if (hidden)
			return;

		priority = true;
		setShouldShow(true);
	}

	/**
	 * Splits "sender: text", or the same with a full-width colon, into title and content. Any
	 * other content marks the message hidden.
	 */
	protected final void rebuildFromContent() {
		String content = getContent();
		String separator = content != null && content.contains(": ") ? ": " : "\uff1a";
		int index = content == null ? -1 : content.indexOf(separator);
		// index must be above 0, so an empty sender such as ": hi" is flagged hidden. For example,
		// "Anna：hi" with a full-width colon gives title "Anna" and content "hi".
		if (index > 0) {
			setTitle(content.substring(0, index));
			setContent(content.substring(index + separator.length()).trim());
		} else {
			ensureCloudRules();
		}
	}

	@Override
	protected final boolean hasSameSender(AbstractNotificationMessage other) {
		// Messages group together when both are hidden, both are priority, or neither is flagged
		// and the inherited sender check agrees.
		return other instanceof FlaggedMessage
				&& ((hidden && ((FlaggedMessage) other).hidden)
						|| (priority && ((FlaggedMessage) other).priority)
						|| (!hidden && !((FlaggedMessage) other).hidden
								&& !priority && !((FlaggedMessage) other).priority && super
									.hasSameSender(other)));
	}

	@Override
	public final int getDefaultChangeType() {
		return hidden ? 0 : priority ? 1
				: super.getDefaultChangeType();
	}
}
