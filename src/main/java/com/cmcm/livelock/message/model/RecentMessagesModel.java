/*
 * Builds an inbox-style message whose content is the saved inbox lines in reverse order, one per
 * line, and records whether any sub-lines exist. That record drives hasSameContent, so two
 * instances match only when both have, or both lack, sub-lines. A zero notification count with
 * sub-lines present clears title and content but still shows the message.
 */
package com.cmcm.livelock.message.model;

import com.alterel.notification.NotificationTextIds;

import java.util.List;

public final class RecentMessagesModel extends ListedMessage {

    /**
     * Set only in setLines; stays false until the first branch that assigns it.
     */
    private boolean hasNoMessages = false;

    public RecentMessagesModel() {
        super(1026);
    }

    @Override
    protected final void setLines(final List<AbstractNotificationMessage> messages) {
        // Here the flag is left untouched, so it keeps whatever an earlier call set.
        if (this.getNotificationData().getCount() == 0 
            && this.getSubLines().size() != 0) {
            this.setTitle(null);
            this.setContent(null);
            this.setShouldShow(true);
        } else if (this.getSubLines().size() == 0) {
            hasNoMessages = true;
        } else {
            hasNoMessages = false;
            // The inbox lines come from the notification data's sub-texts, not from getSubLines.
            final List<String> savedLines = NotificationTextIds.getInboxLines(this.getNotificationData().getSubTexts());
            if (savedLines.size() != 0) {
                final StringBuilder inboxTexts = new StringBuilder();
                // Lines are joined newest-first: saved [a, b, c] becomes "c\nb\na".
                for (int i = 0; i < savedLines.size(); i += 1) {
                    if (i != 0) {
                        inboxTexts.append("\n");
                    }
                    inboxTexts.append(savedLines.get((savedLines.size() - 1) - i));
                }
                this.setContent(inboxTexts.toString());
                this.setShouldShow(true);
            } else {
                // With no saved lines the message still shows, keeping its existing content.
                this.setShouldShow(true);
            }
        }
    }

    @Override
    protected final boolean hasSameContent(final AbstractNotificationMessage m) {
        // Equality of content rests only on the no-messages flag, not on the text.
        return (m instanceof RecentMessagesModel) 
            && (this.hasNoMessages == ((RecentMessagesModel) m).hasNoMessages);
    }

    @Override
    protected final boolean isSimilarTo(final AbstractNotificationMessage m) {
        // Delegates to the parent comparison with all three of its flags set to true.
        return super.compareMessages(m, true, true, true);
    }

    @Override
    protected int getInitialChangeType() {
        return 0;
    }
}
