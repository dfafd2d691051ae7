/*
 * For notifications titled "bbm", takes sender and text from the last sub-line; also includes the
 * ticker when comparing messages.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class BbmMessage extends AbstractNotificationMessage {

    public BbmMessage() {
        super(1017);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        // Assumes a non-null title; a null makes toLowerCase throw, and createMessages then hides
        // the message.
        String pkg = getTitle();
        if (pkg.toLowerCase().equals("bbm")) {
            List<String> lines = getSubLines();
            if (lines.size() >= 2) {
                // The last sub-line is split at the first ": ", so "Ann: hi" gives title "Ann" and
                // content "hi". Fewer than two sub-lines, or no separator, changes nothing.
                String ticker = lines.get(lines.size() - 1);
                int separatorPos = ticker.indexOf(": ");
                if (separatorPos != -1) {
                    setTitle(ticker.substring(0, separatorPos));
                    setContent(ticker.substring(separatorPos + 2));
                }
            }
        }
    }

    @Override
    protected final boolean isSimilarTo(AbstractNotificationMessage msg) {
        // Passes true for the ticker check, so unlike the base class two messages can be reported
        // similar.
        return super.compareMessages(msg, true, true, true);
    }
}
