/*
 * FlaggedMessage that handles "zello"-titled notifications by their colon, keeps only the last
 * content line for other titles, and disables flag-based rejection.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class ZelloMessage extends FlaggedMessage {

    public ZelloMessage() {
        super(1053);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        // Requires non-null title and content; a null throws, and createMessages then hides the
        // message.
        if (getTitle().equalsIgnoreCase("zello")) {
            if (getContent().contains(": ")
                    || getContent().contains("：")) {
                rebuildFromContent();
                setShouldShow(true);
            } else {
                setTitle(null);
                setContent(null);
                setShouldShow(true);
            }
        } else {
            // Content "a\nb" becomes "b".
            String[] lines = getContent().split("\n");
            setContent(lines[lines.length - 1]);
            setShouldShow(true);
        }
    }

    @Override
    protected final int getFlagsForbiddenMask() {
        // Mask 0 shares no bits with any flags, so ongoing or foreground notifications are kept.
        return 0;
    }

}
