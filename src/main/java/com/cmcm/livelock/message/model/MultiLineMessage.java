/*
 * Inbox-style message whose content becomes the inbox lines joined by newlines, and which groups
 * only with messages in the same empty state.
 */
package com.cmcm.livelock.message.model;

import com.alterel.notification.NotificationTextIds;

import java.util.List;

public final class MultiLineMessage extends ListedMessage {

    private boolean empty = false;

    public MultiLineMessage() {
        super(1035);
    }

    @Override
    protected final void setLines(List<AbstractNotificationMessage> group) {
        // empty records whether sub-lines were missing. hasSameContent pairs only messages in
        // the same state.
        if (getSubLines().size() == 0) {
            empty = true;
        } else {
            empty = false;
            // Lines ["a", "b"] become "a\nb". The message is shown whether or not any lines were
            // found, while having no sub-lines at all leaves visibility unset.
            List<String> lines = NotificationTextIds.getInboxLines(getNotificationData().getSubTexts());
            if (lines.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lines.size(); i++) {
                    if (i != 0) sb.append("\n");
                    sb.append(lines.get(i));
                }
                setContent(sb.toString());
                setShouldShow(true);
            } else {
                setShouldShow(true);
            }
        }
    }

    @Override
    protected final boolean hasSameContent(AbstractNotificationMessage msg) {
        return msg instanceof MultiLineMessage && empty == ((MultiLineMessage) msg).empty;
    }

    @Override
    protected final int getInitialChangeType() {
        return 0;
    }
}
