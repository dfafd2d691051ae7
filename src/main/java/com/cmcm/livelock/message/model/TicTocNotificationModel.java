/*
 * Clears title and content and shows the message when the title equals the app's name, ignoring
 * case. Any other title, including null, is left untouched.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class TicTocNotificationModel extends AbstractNotificationMessage {

    public TicTocNotificationModel() {
        super(1032);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String title = getTitle();
        if (title != null && title.toLowerCase().equals("tictoc")) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(true);
        }
    }
}
