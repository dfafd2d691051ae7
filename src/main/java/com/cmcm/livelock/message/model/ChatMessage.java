/*
 * Turns a chat notification into a sender title and a message body. The JellyBean path reads the
 * expanded lines and the default path reads the ticker. After a successful parse, both paths drop
 * a "+code " prefix from the sender and ask AvatarBitmapLoader for an avatar and a URL. When no
 * URL comes back, a sender that looks like a phone number is kept instead. The result is stored in
 * avatarUrl, which launch later uses to open the conversation directly before falling back to the
 * inherited launch.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import com.alterel.notification.NotificationParser;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ChatMessage extends ConditionalMessage {

    /**
     * Stays null unless a rebuild found a URL or a digits-only sender, and launch tests for that
     * null.
     */
    private String avatarUrl = null;

    public ChatMessage() {
        super(2);
    }

    @Override
    protected final void rebuildJellyBean(final List<AbstractNotificationMessage> activeSet) {
        // A ticker without "sender: text" is flagged hidden rather than parsed.
        if (!getTicker().contains(": ")) {
            markHidden();
            setShouldShow(true);
            return;
        }

        boolean accept = false;
        final List<String> lines = getLines();
        final List<String> subLines = getSubLines();
        // The message is rejected when there are fewer expanded sub-lines than lines, or fewer
        // than two lines.
        if (subLines.size() < lines.size() || lines.size() < 2) {
            accept = false;
        } else if (lines.size() == subLines.size()) {
            // A triple space in the title splits the sender from extra text. Without one, the
            // title and content are accepted unchanged.
            final int onLollipopCharSequenceSpanCompensation = getTitle().indexOf("   ");
            if (onLollipopCharSequenceSpanCompensation == -1) {
                accept = true;
            } else {
                // Only a last sub-line with three or more newline-separated parts is parsed. The
                // last part becomes the message, and the title before the triple space becomes the
                // sender. For example, "Anna   2 new" gives "Anna".
                final String[] senderAndMessage = subLines.get(subLines.size() - 1).trim().split("\n");
                if (senderAndMessage.length > 2) {
                    final String sender = getTitle().substring(0, onLollipopCharSequenceSpanCompensation);
                    final String message = senderAndMessage[senderAndMessage.length - 1];
                    setTitle(sender);
                    setContent(message.trim());
                    accept = true;
                } else {
                    accept = false;
                }
            }
        } else {
            // This branch has more sub-lines than lines, and there are at least two lines, so
            // subLines.get(1) exists. The content is taken as a comma-separated sender list.
            final String[] senders = getContent().split(", ");
            if (senders.length >= 2) {
                final String message = subLines.get(1);
                boolean foundSender = false;
                // The loop does not break, so the last matching sender wins. With senders "Ann,
                // Anna" and message "Anna hi", "Ann" first sets the content to "a hi", then "Anna"
                // sets the title to "Anna" and the content to "hi".
                for (final String sender : senders) {
                    if (message.startsWith(sender)) {
                        setTitle(sender);
                        final String actualMessage = message.substring(sender.length());
                        setContent(actualMessage.trim());
                        foundSender = true;
                    }
                }
                accept = foundSender;
            }
        }
        setShouldShow(accept);
        if (!accept) {
            return;
        }
        final String title = getTitle();
        // The title, minus any "+code " prefix before a name, replaces whatever sender was set
        // above.
        final String stripped = stripPlusPrefix(title);
        setTitle(stripped);

        StringBuilder urlBuilder = new StringBuilder();
        // The raw title is tried first. The stripped form is tried only when that finds no bitmap.
        Bitmap bitmap = AvatarBitmapLoader.loadAvatar(title, urlBuilder);
        // A reference comparison is enough here, because stripPlusPrefix returns the same object
        // when it changes nothing.
        if (bitmap == null && title != stripped) {
            bitmap = AvatarBitmapLoader.loadAvatar(stripped, urlBuilder);
        }

        String url = urlBuilder.toString();
        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
        } else {
            // With no URL, a title that is digits after removing a leading "+" and whitespace is
            // stored as is. For example, "+7 912" becomes "7912", which is digits, so avatarUrl is
            // "+7 912".
            String name = getTitle();
            if (name.startsWith("+")) {
                name = name.substring(1);
            }
            String digit = name.replaceAll("\\s", "");

            if (digit.matches("\\d+")) {
                avatarUrl = getTitle();
            }
        }

        if (bitmap != null) {
            setIcon(bitmap);
        }
    }

    @Override
    protected final void rebuildDefault(final List<AbstractNotificationMessage> activeSet) {
        boolean accept = false;
        final String ticker = getTicker();
        if (StringUtils.isEmpty(ticker)) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(true);
        } else if (!ticker.contains(": ")) {
            markHidden();
            setShouldShow(true);
        } else {
            // A "sender : text" ticker is split at " : ". A separator at index 0 would leave an
            // empty sender, so that case is rejected. For example, "Anna : hi" gives title "Anna"
            // and content "hi".
            final int colon = ticker.indexOf(" : ");
            if (colon != -1 && colon != 0) {
                final String sender = ticker.substring(0, colon);
                final String message = ticker.substring(colon + " : ".length());
                setTitle(sender);
                setContent(message);
                accept = true;
            }
            setShouldShow(accept);
            if (!accept) {
                return;
            }
            final String title = getTitle();
            final String stripped = stripPlusPrefix(title);
            setTitle(stripped);

            StringBuilder urlBuilder = new StringBuilder();
            Bitmap bitmap = AvatarBitmapLoader.loadAvatar(title, urlBuilder);
            if (bitmap == null && title != stripped) {
                // A fresh builder ensures the URL comes only from the stripped-title lookup.
                urlBuilder = new StringBuilder();
                bitmap = AvatarBitmapLoader.loadAvatar(stripped, urlBuilder);
            }

            String url = urlBuilder.toString();
            if (!StringUtils.isEmpty(url)) {
                avatarUrl = url;
            } else {
                String name = getTitle();
                if (name.startsWith("+")) {
                    name = name.substring(1);
                }
                String digit = name.replaceAll("\\s", "");

                if (digit.matches("\\d+")) {
                    avatarUrl = getTitle();
                }
            }

            if (bitmap != null) {
                setIcon(bitmap);
            }
        }
    }

    /**
     * Drops everything up to the first space of a "+" title, so "+7 Anna" gives "Anna". With no
     * space, a space only at the end, or only digits and whitespace after the "+", the same
     * reference is returned.
     */
    private String stripPlusPrefix(final String title) {
        if (title == null || !title.startsWith("+")) {
            return title;
        }
        if (title.substring(1).replaceAll("\\s", "").matches("\\d+")) {
            return title;
        }

        int spaceIndex = title.indexOf(" ");
        if (spaceIndex == -1 || spaceIndex == title.length() - 1) {
            return title;
        }
        return title.substring(spaceIndex + 1);
    }


    @Override
    protected final boolean isSimilarTo(final AbstractNotificationMessage other) {
        return super.compareMessages(other, lollipopOrLater, false, false);
    }

    @Override
    protected final void launch() {
        // When the conversation with this number opens, the parent launch is skipped.
        if (avatarUrl != null && NotificationParser.getContext() != null
                && AvatarBitmapLoader.openConversation(NotificationParser.getContext(), getKey(), avatarUrl)) {

        } else {
            super.launch();
        }
    }

}
