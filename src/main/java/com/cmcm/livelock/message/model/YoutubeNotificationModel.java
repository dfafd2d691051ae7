/*
 * Normalises messages by checking whether the title or the content equals the app's name, ignoring
 * case. A title match is left as is, a content match swaps the two fields, and anything else
 * clears both and shows the message. Every message counts as the same sender and has change type
 * 0.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class YoutubeNotificationModel extends AbstractNotificationMessage {

    public YoutubeNotificationModel() {
        super(3001);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String title = getTitle();
        String content = getContent();

        if (title.toLowerCase().equals("youtube")) {
            return;
        } else if (content.toLowerCase().equals("youtube")) {
            setTitle(content);
            setContent(title);
        } else {
            setContent((String) null);
            setTitle((String) null);
            setShouldShow(true);
        }
    }

    @Override
    public final int getDefaultChangeType() {
        return 0;
    }

    @Override
    protected final boolean hasSameSender(AbstractNotificationMessage other) {
        return true;
    }
}
