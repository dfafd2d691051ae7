/*
 * FlaggedMessage that calls rebuildFromContent only for notifications titled "band", ignoring
 * case.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class BandMessage extends FlaggedMessage {

    public BandMessage() {
        super(1029);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String title = getTitle();
        // A null or different title leaves the fillTexts result untouched.
        if (title == null || !"band".equals(title.toLowerCase())) {
            return;
        }
        rebuildFromContent();
    }

}
