/*
 * Notifications titled with only the app name are rebuilt from their content; others stay
 * unchanged.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class TangoMessage extends FlaggedMessage {

    public TangoMessage() {
        super(1013);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String title = getTitle();
        // The match ignores case, and a null title also returns early.
        if (title == null || !"tango".equals(title.toLowerCase())) {
            return;
        }
        rebuildFromContent();
    }

}
