/*
 * Base class for messages parsed from expanded lines, which therefore do nothing below JellyBean.
 * rebuild, hasSameSender and getDefaultChangeType each check belowJellyBean and otherwise pass to
 * an overridable hook: setLines, hasSameContent or getInitialChangeType. Each hook defaults to the
 * inherited behaviour.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public abstract class ListedMessage extends AbstractNotificationMessage {

	protected ListedMessage(int type) {
		super(type);
	}

	@Override
	protected final void rebuild(final List<AbstractNotificationMessage> active) {
		if (belowJellyBean) {
			return;
		}
		setLines(active);
	}

	protected void setLines(final List<AbstractNotificationMessage> active) {
		super.rebuild(active);
	}

	@Override
	protected final boolean hasSameSender(AbstractNotificationMessage other) {
		// Below JellyBean, all messages of this kind count as the same sender.
		return belowJellyBean || hasSameContent(other);
	}

	protected boolean hasSameContent(AbstractNotificationMessage other) {
		return super.hasSameSender(other);
	}

	@Override
	public final int getDefaultChangeType() {
		return belowJellyBean ? 0 : getInitialChangeType();
	}

	/**
	 * @return the change type used when not below Jelly Bean. Defaults to
	 *         the inherited change type.
	 **/
	protected int getInitialChangeType() {
		return super.getDefaultChangeType();
	}

}
