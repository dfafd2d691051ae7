/*
 * Notifications titled with only the app name get their title and content emptied and are marked
 * shown.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class OutlookMessage extends AbstractNotificationMessage {

    public OutlookMessage() {
        super(2002);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String title = getTitle();
        // The match ignores case, and a null or any other title changes nothing.
        if (title != null && title.toLowerCase().equals("outlook")) {
            setTitle(null);
            setContent(null);
            setShouldShow(true);
        }
    }

}
