/*
 * Handles a second chat-app package with the same branching as the Telegram model. The branches
 * depend on package acceptance, API level 18, and a title equal to the app's name ignoring case.
 * Inbox sub-text lines become one copied item each, and summary content is split on blank lines
 * into copies, one per part.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;

import com.alterel.notification.NotificationParser;
import com.alterel.notification.NotificationTextIds;

import java.util.List;

public final class ZapZapNotificationModel extends ConditionalMessage {

    /**
     * Whether the package filter accepts this package. It is read once, in the constructor.
     */
    private final boolean zapZapInstalled;

    public ZapZapNotificationModel() {
        super(1031);
        this.zapZapInstalled = NotificationParser.getPackageFilter().accept("org.telegram.messenger.erick");
    }

    @Override
    protected final void rebuildJellyBean(List<AbstractNotificationMessage> result) {
        // This branch covers a rejected package, an API level below 18, or a title equal to the
        // app's name. Accepted packages on 18+ with any other title fall through to the last two
        // branches.
        if (!zapZapInstalled || Build.VERSION.SDK_INT < 18
            || getTitle().toLowerCase().equals("zapzap")) {
            if (zapZapInstalled && Build.VERSION.SDK_INT >= 18
                && getTitle().toLowerCase().equals("zapzap")) {
                // With the app-name title, only non-summaries are split, starting at index 1, so
                // the first inbox line never becomes an item.
                if (!getNotificationData().isSummary()) {
                    addLinesFrom(NotificationTextIds.getInboxLines(getNotificationData().getSubTexts()),
                        result, 1);
                }
            } else {
                List<String> lines = getLines();
                List<String> subLines = getSubLines();
                // Otherwise the counts decide. Fewer sub-lines than lines clears and shows; equal
                // counts show the message unchanged; more sub-lines split every inbox line.
                if (subLines.size() < lines.size()) {
                    setTitle((String) null);
                    setContent((String) null);
                    setShouldShow(true);
                } else if (subLines.size() == lines.size()) {
                    setShouldShow(true);
                } else {
                    addLinesFrom(NotificationTextIds.getInboxLines(getNotificationData().getSubTexts()),
                        result, 0);
                }
            }
        } else if (!getNotificationData().isSummary()) {
            // For a conversation title that is not a summary, the fields are cleared and the
            // message is shown.
            setShouldShow(true);
            setTitle((String) null);
            setContent((String) null);
        } else {
            // A blank line separates the messages. setContent runs before each copy, so every item
            // holds one part and this object keeps the last.
            String[] lines2 = getContent().split("\n\n");

            for (int i = 0; i < lines2.length; i++) {
                setContent(lines2[i]);
                ZapZapNotificationModel inboxItem = new ZapZapNotificationModel();
                inboxItem.copyFrom(this);
                result.add(inboxItem);
            }
        }
    }

    private void
        addLinesFrom(List<String> newLines, List<AbstractNotificationMessage> result, int offset) {
        // The loop runs backwards from the last line to offset, so result receives the items in
        // reverse order. "Ann @ Team: hi" gives title Team and content "Ann: hi", and "Ann: hi"
        // gives Ann and hi. A line without ": " is stored whole and marked hidden.
        for (int i = newLines.size() - 1; i >= offset; i--) {
            ZapZapNotificationModel inboxItem = new ZapZapNotificationModel();
            inboxItem.copyFrom(this);
            String line = newLines.get(i);
            int index = line.indexOf(": ");
            if (index != -1) {
                String content = line.substring(index + 2);
                String sender = line.substring(0, index);
                int index2 = line.indexOf(" @ ");
                // The " @ " position comes from the whole line. The condition holds only when it
                // lies inside the sender with at least one character after it.
                if (index2 != -1 && index2 < sender.length() - 3) {
                    inboxItem.setTitle(sender.substring(index2 + 3));
                    inboxItem.setContent(sender.substring(0, index2) + ": " + content);
                    inboxItem.setShouldShow(true);
                } else {
                    inboxItem.setTitle(sender);
                    inboxItem.setContent(content);
                    inboxItem.setShouldShow(true);
                }
            } else {
                inboxItem.setContent(line);
                inboxItem.markHidden();
                inboxItem.setShouldShow(true);
            }
            result.add(inboxItem);
        }
    }

    /**
     * The comparison helpers use the same fixed flags as the Telegram model. isSameAs and hashCode
     * are overridden as a pair.
     */
    @Override
    protected final boolean isSimilarTo(AbstractNotificationMessage other) {
        return super.compareMessages(other, true, false, false);
    }

    @Override
    protected final boolean isSameAs(BaseMessage other) {
        return compareFields(other, true, true);
    }

    @Override
    public final int hashCode() {
        return super.computeHashCode(true);
    }
}
