/*
 * Splits the content at its first ":" into a trimmed title and message, e.g. " Ann : hi" gives Ann
 * and hi. Null content, no colon, or an empty part before the colon calls ensureCloudRules instead
 * and leaves title and content as they were.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ColonSeparatedNotificationModel extends FlaggedMessage {

    public ColonSeparatedNotificationModel() {
        super(1036);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String content = getContent();
        if (content != null) {
            int colonPos = content.indexOf(":");
            if (colonPos != -1) {
                String title = content.substring(0, colonPos).trim();
                String message = content.substring(colonPos + ":".length()).trim();

                if (StringUtils.isEmpty(title)) {
                    ensureCloudRules();
                } else {
                    setTitle(title);
                    setContent(message);
                }
                return;
            }
        }

        ensureCloudRules();
    }
}
