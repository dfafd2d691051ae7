/*
 * Uses the third text line as content when the notification has exactly three lines.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class ThirdLineMessage extends AbstractNotificationMessage {

    public ThirdLineMessage() {
        super(1024);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        List<String> lines = getLines();
        // With two or four lines, the content from fillTexts stays.
        if (lines.size() == 3) {
            setContent(lines.get(2));
        }
    }

}
