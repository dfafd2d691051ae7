package com.cmcm.livelock.message.model;

import java.util.List;

public final class ChatousMessage extends FlaggedMessage {

    public ChatousMessage() {
        super(1034);
    }

    /**
     * Only a title equal to the app name, ignoring case, is split with rebuildFromContent.
     */
    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String title = getTitle();
        if (title == null || !"chatous".equals(title.toLowerCase())) {
            return;
        }
        rebuildFromContent();
    }

}
