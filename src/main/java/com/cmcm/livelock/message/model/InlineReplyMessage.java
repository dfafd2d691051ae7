/*
 * Sorts a notification into at most one of three states, passive, silent or replyable, from its
 * icon, reply actions and line counts, and sets whether it is shown. hasSameSender groups only
 * messages that share the same state or both have none, and getDefaultChangeType returns 0 for any
 * message in a state.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;
import android.support.v4.app.RemoteInput;

import com.alterel.lib.notification.core.NotificationAction;

import java.util.List;

public final class InlineReplyMessage extends AbstractNotificationMessage {
	private boolean passive = false;
	private boolean silent = false;
	private boolean replyable = false;

	public InlineReplyMessage() {
		super(1003);
	}

	@Override
	protected void rebuild(List<AbstractNotificationMessage> merged) {
		// Below API 18 the only test is a missing icon, which marks the message passive; the
		// message is always shown.
		if (Build.VERSION.SDK_INT < 18) {
			if (getIcon() == null) {
				passive = true;
			}

			setShouldShow(true);
		} else {
			boolean hasReplyAction = this.getNotificationData().hasReplyAction();
			List<NotificationAction> actions = this.getNotificationData().getActions();

			// An action carrying remote inputs also allows an inline reply
			if (!hasReplyAction && actions != null && actions.size() > 0) {
				for (NotificationAction action : actions) {
					if (action.getAction() != null) {
						RemoteInput[] r = action.getAction().getRemoteInputs();
						if (r != null && r.length > 0) {
							hasReplyAction = true;
							break;
						}
					}
				}
			}

			List lines = this.getSubLines();
			// Silent means neither sub lines nor a reply path; a reply path with no sub lines
			// gives replyable; sub lines without a reply path hide the message.
			if (lines.size() == 0 && !hasReplyAction) {
				silent = true;
				setShouldShow(true);
			} else {
				if(lines.size() == 0 && hasReplyAction) {
					replyable = true;
					setShouldShow(true);
				} else {
					if(lines.size() > 0 && !hasReplyAction) {
						setShouldShow(false);
					} else {
						// Replyable with sub lines needs as many sub lines as lines and a count of
						// 3 or 4; e.g. 5 and 5 is shown with no state.
						if(lines.size() > 0 && hasReplyAction && lines.size() == this.getLines().size() ) {
							if(lines.size() == 3 || lines.size() == 4) {
								replyable = true;
								setShouldShow(true);
								return;
							}
						}

						setShouldShow(true);
					}
				}
			}
		}
	}

	@Override
	protected final boolean hasSameSender(AbstractNotificationMessage message) {
		return !(message instanceof InlineReplyMessage) ? false : ((this.passive && ((InlineReplyMessage) message).passive && super.hasSameSender(message)) || (this.silent && ((InlineReplyMessage) message).silent && super.hasSameSender(message)) || (this.replyable && ((InlineReplyMessage) message).replyable && super.hasSameSender(message)) || (!this.passive && !((InlineReplyMessage) message).passive && !this.silent && !((InlineReplyMessage) message).silent && !this.replyable && !((InlineReplyMessage) message).replyable && super.hasSameSender(message)));
	}

	@Override
	public final int getDefaultChangeType() {
		return !this.passive && !this.silent && !this.replyable ? super.getDefaultChangeType() : 0;
	}
}
