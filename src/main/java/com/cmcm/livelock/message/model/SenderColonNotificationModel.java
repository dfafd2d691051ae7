/*
 * Splits the content at the first ": " into title and content when it lies past index 0, e.g.
 * "Ann: hi" gives Ann and hi. Otherwise it calls ensureCloudRules, and the message is shown in
 * both cases.
 */
package com.cmcm.livelock.message.model;

import java.util.List;

public final class SenderColonNotificationModel extends FlaggedMessage {

    public SenderColonNotificationModel() {
        super(1055);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String message = getContent();

        int colonPos = message.indexOf(": ");
        if (colonPos != -1 && colonPos != 0) {
            String content = message.substring(colonPos + ": ".length());
            String sender = message.substring(0, colonPos);

            setTitle(sender);
            setContent(content);

            setShouldShow(true);
        } else {
            ensureCloudRules();
            setShouldShow(true);
        }
    }
}
