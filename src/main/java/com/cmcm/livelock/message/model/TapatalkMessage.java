/*
 * Notifications titled with only the app name get their title and content emptied and are marked
 * shown.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class TapatalkMessage extends AbstractNotificationMessage {

    public TapatalkMessage() {
        super(1021);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String title = getTitle();
        // The match ignores case, and a null or any other title leaves the message unchanged.
        if (title != null && title.toLowerCase().equals("tapatalk")) {
            setTitle(null);
            setContent(null);
            setShouldShow(true);
        }
    }

}
