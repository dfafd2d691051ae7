/*
 * Chat message parsed from a ticker in "sender: text" form, with an avatar looked up by sender. On
 * Jelly Bean and later, a notification with no sub-lines counts as single-line, which changes its
 * change type, what it can equal and whether an avatar loads. On Lollipop and later rebuildDefault
 * does nothing, so only the base parsing and the hasValidTitle default apply.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import com.alterel.notification.NotificationParser;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ChatMessage2 extends AbstractNotificationMessage {

    /**
     * Only rebuild sets this, and only to true.
     */
    private boolean singleLine = false;
    /**
     * Conversation id used by launch; null means falling back to the content action.
     */
    private String avatarId = null;


    public ChatMessage2() {
        super(2);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        if (!belowJellyBean && getSubLines().size() == 0) {
            singleLine = true;
        }

        boolean shouldShow = false;
        String ticker = getTicker();
        if (!StringUtils.isEmpty(ticker)) {
            int separatorPos = ticker.indexOf(": ");
            // A separator at index 0 is rejected: ": hi" stays hidden, while "Bob: hi" gives title
            // "Bob" and content "hi".
            if (separatorPos != -1 && separatorPos != 0) {
                setTitle(ticker.substring(0, separatorPos));
                setContent(ticker.substring(separatorPos + 2));
                shouldShow = true;
            }
        }
        // Always set explicitly, so the base hasValidTitle default never applies after this
        // rebuild.
        setShouldShow(shouldShow);
        if (!singleLine && shouldShow) {
            StringBuilder errorPlace = new StringBuilder();
            Bitmap avatar = AvatarBitmapLoader.loadAvatar(getTitle(), errorPlace);
            // loadAvatar reports an id through the builder, and a non-empty id wins.
            String avatarId = errorPlace.toString();
            if (!StringUtils.isEmpty(avatarId)) {
                this.avatarId = avatarId;
            } else {
                // Otherwise the title is kept as the id if it is all digits after dropping one
                // leading "+" and all whitespace; "+12 345" becomes "12345" and matches.
                String sender = getTitle();
                if (sender.startsWith("+")) {
                    sender = sender.substring(1);
                }
                sender = sender.replaceAll("\\s", "");
                if (sender.matches("\\d+")) {
                    this.avatarId = getTitle();
                }
            }
            if (avatar != null) {
                setIcon(avatar);
            }
        }
    }

    @Override
    public final int getDefaultChangeType() {
        if (singleLine) {
            return 0;
        } else {
            return super.getDefaultChangeType();
        }
    }

    @Override
    public final boolean isEquivalentTo(NotificationItem other) {
        // Only messages in the same single-line state can be equivalent, and the base check then
        // decides.
        return other instanceof ChatMessage2
                && (singleLine
                    && ((ChatMessage2) other).singleLine
                    && super.isEquivalentTo(other)
                    || !singleLine
                    && !((ChatMessage2) other).singleLine
                    && super.isEquivalentTo(other)
                   );

    }

    @Override
    protected final void rebuildDefault(List<AbstractNotificationMessage> group) {
    }


    @Override
    protected final boolean isSimilarTo(AbstractNotificationMessage msg) {
        // The ticker is compared only below Jelly Bean; on later versions this always gives false.
        return super.compareMessages(msg, belowJellyBean, true, true);
    }

    @Override
    protected final void launch() {
        if (avatarId == null || NotificationParser.getContext() == null) {
            super.launch();
            return;
        }
        // Falls back to the content action when the conversation cannot be opened.
        boolean textOpened = AvatarBitmapLoader.openConversation(NotificationParser.getContext(), getKey(), avatarId);
        if (!textOpened) {
            super.launch();
        }
    }

}
