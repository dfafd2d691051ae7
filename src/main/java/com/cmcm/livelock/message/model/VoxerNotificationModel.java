/*
 * Acts only when the title equals the app's name, ignoring case: content like "Ann: hi" is split
 * into title Ann and content hi. Content that is blank, two characters or shorter, lacks ": ",
 * starts with it, or has a blank sender leaves the message unchanged. The show flag is never set
 * here.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class VoxerNotificationModel extends AbstractNotificationMessage {

    public VoxerNotificationModel() {
        super(1027);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        if (getTitle() != null && getTitle().toLowerCase().equals("voxer")) {
            String text = getContent();
            if (!StringUtils.isBlank(text) && text.length() > 2) {
                int colonPos = text.indexOf(": ");

                if (colonPos == -1 || colonPos == 0) { return; }

                String title = text.substring(0, colonPos);
                String content = text.substring(colonPos + ": ".length());

                if (!StringUtils.isBlank(title)) {
                    setTitle(title);
                    setContent(content);
                }
            }
        }
    }
}
