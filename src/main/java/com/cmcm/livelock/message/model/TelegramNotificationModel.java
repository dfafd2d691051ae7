/*
 * Turns a chat-app notification into display items, branching on three things: whether the package
 * filter accepts the app, whether the API level is 18 or higher, and whether the title equals the
 * app's name ignoring case. addLinesFrom turns inbox sub-text lines into one copied item per line,
 * and summary content is split on blank lines. The copies go into result, while this object itself
 * is cleared, left as is, or left holding the last summary part.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;

import com.alterel.notification.NotificationParser;
import com.alterel.notification.NotificationTextIds;

import java.util.List;

public final class TelegramNotificationModel extends ConditionalMessage {

    /**
     * Whether the package filter accepts the app's package. It is checked once, at construction.
     */
    private final boolean installed;

    public TelegramNotificationModel() {
        super(1020);
        this.installed = NotificationParser.getPackageFilter().accept("org.telegram.messenger");
    }

    @Override
    protected final void rebuildJellyBean(List<AbstractNotificationMessage> result) {
        // This branch runs when the filter rejects the package, the level is below 18, or the
        // title is the app's name. The final two branches cover an accepted package on 18+ whose
        // title is a conversation.
        if (!installed || Build.VERSION.SDK_INT < 18
            || getTitle().toLowerCase().equals("telegram")) {
            if (installed && Build.VERSION.SDK_INT >= 18
                && getTitle().toLowerCase().equals("telegram")) {
                // For an accepted package on 18+ with the app-name title, non-summaries split
                // inbox lines starting at index 1, so index 0 is skipped. Summaries leave this
                // object untouched.
                if (!getNotificationData().isSummary()) {
                    addLinesFrom(NotificationTextIds.getInboxLines(getNotificationData().getSubTexts()),
                        result, 1);
                }
            } else {
                // For a rejected package or an older level there are three cases. Fewer sub-lines
                // than lines clears and shows; equal counts show the message as is; more sub-lines
                // split every inbox line from index 0.
                List<String> lines = getLines();
                List<String> subLines = getSubLines();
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
            // For an accepted package on 18+ whose title is a conversation, a non-summary is
            // cleared and shown.
            setShouldShow(true);
            setTitle((String) null);
            setContent((String) null);
        } else {
            // Each message in the summary content is separated by a blank line. setContent runs
            // before copyFrom, so each copy carries one part, and this object is left holding the
            // last part.
            String[] lines2 = getContent().split("\n\n");

            for (int i = 0; i < lines2.length; i++) {
                setContent(lines2[i]);
                TelegramNotificationModel inboxItem = new TelegramNotificationModel();
                inboxItem.copyFrom(this);
                result.add(inboxItem);
            }
        }
    }

    /**
     * Walks newLines from the last index down to offset, so result receives the lines in reverse
     * order. Each line is parsed: "Ann @ Team: hi" gives title Team and content "Ann: hi", and
     * "Ann: hi" gives title Ann and content hi. A line with no ": " is kept whole as content and
     * marked hidden.
     */
    private void
        addLinesFrom(List<String> newLines, List<AbstractNotificationMessage> result, int offset) {
        for (int i = newLines.size() - 1; i >= offset; i--) {
            TelegramNotificationModel inboxItem = new TelegramNotificationModel();
            inboxItem.copyFrom(this);
            String line = newLines.get(i);
            int index = line.indexOf(": ");
            if (index != -1) {
                String content = line.substring(index + 2);
                String sender = line.substring(0, index);
                int index2 = line.indexOf(" @ ");
                // index2 is searched in the whole line. The group split therefore applies only
                // when " @ " lies inside the sender with at least one character after it.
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
     * The comparison and hash overrides pass fixed flags to the base helpers. isSameAs and
     * hashCode are overridden together.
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
