/*
 * Strips a leading @ from the title, e.g. "@Ann" becomes "Ann", while a bare "@" clears title and
 * content and hides the message. A title without @ calls ensureCloudRules when the content has no
 * ": ".
 */
package com.cmcm.livelock.message.model;

import android.text.TextUtils;

import java.util.List;

public final class AtPrefixNotificationModel extends FlaggedMessage {

    public AtPrefixNotificationModel() {
        super(1041);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        String title = getTitle();
        if (title.startsWith("@")) {
            String sender = title.substring(1);
            if (TextUtils.isEmpty(sender)) {
                setTitle((String) null);
                setContent((String) null);
                setShouldShow(false);
                return;
            }

            setTitle(sender);
        } else {
            if (!getContent().contains(": ")) {
                ensureCloudRules();
            }
        }
    }
}
