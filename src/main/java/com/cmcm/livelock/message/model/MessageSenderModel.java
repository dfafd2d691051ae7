/*
 * Works out a sender-style notification's title, content and visibility from its stored lines and
 * sub-lines, then loads an avatar for the resulting title. Entries keyed "com.htc.sense.mms" need
 * at least four lines and more sub-lines than lines; all others need at least two lines and no
 * fewer sub-lines than lines. When the counts line up (equal, or one apart for the HTC key), the
 * content comes from the last sub-line. Otherwise the sub-line just past the lines is split into
 * title and content. The show flag is set before the avatar lookup, which runs only for shown
 * entries.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import java.util.List;

public final class MessageSenderModel extends ListedMessage {
    public MessageSenderModel() {
        super(2);
    }

    @Override
    protected final void setLines(final List<AbstractNotificationMessage> messages) {
        boolean shouldShow = true;
        final List<String> subTexts = this.getSubLines();
        final List<String> lines = this.getLines();
        // The HTC key shifts both the minimum line count and the expected gap between sub-lines
        // and lines.
        final boolean HTC_MESSAGE = this.getKey().equals("com.htc.sense.mms");
        final boolean enoughMessages;
        if (HTC_MESSAGE) {
            // Example for the HTC key: four lines need at least five sub-lines; four lines with
            // four sub-lines hides the entry.
            enoughMessages = ((subTexts.size() > lines.size())
                && (lines.size() >= 4));
        } else {
            enoughMessages = ((subTexts.size() >= lines.size())
                && (lines.size() >= 2));
        }
        if (enoughMessages) {
            final boolean noNewMassage;
            if (HTC_MESSAGE) {
                // Example: five sub-lines and four lines counts as matching for the HTC key; for
                // other keys, three and three would match.
                noNewMassage = (lines.size() == subTexts.size() - 1);
            } else {
                noNewMassage = (lines.size() == subTexts.size());
            }
            if (noNewMassage) {
                final String threadGroupMessage = subTexts.get(subTexts.size() - 1);
                // When the title already equals the last sub-line, content is left as it was and
                // the entry still shows, since shouldShow started as true.
                if (!this.getTitle().equals(threadGroupMessage)) {
                    // Only the text after the last newline becomes content; "a\nb\nc" gives "c".
                    final String[] messagePieces = threadGroupMessage.split("\n");
                    this.setContent(messagePieces[messagePieces.length - 1]);
                    shouldShow = true;
                }
            } else {
                // This index is always in range, since reaching here means sub-lines outnumber
                // lines by at least one (two for the HTC key).
                final String message = subTexts.get(lines.size());
                final int indexOfSeparator = message.indexOf("  ");
                // No double space, or one at the very start (an empty title), hides the entry.
                if ((indexOfSeparator == -1) || (indexOfSeparator == 0)) {
                    shouldShow = false;
                } else {
                    shouldShow = true;
                    // Example: "Ann  see you" gives title "Ann" and content "see you".
                    this.setTitle(message.substring(0, indexOfSeparator));
                    this.setContent(message.substring(indexOfSeparator + "  ".length()));
                }
            }
        } else {
            shouldShow = false;
        }

        this.setShouldShow(shouldShow);

        if (shouldShow) {
            final StringBuilder constructedAppName = new StringBuilder();
            // The avatar is looked up by the title just set; a null result keeps the current icon.
            final Bitmap avatar = AvatarBitmapLoader.loadAvatar(this.getTitle(), constructedAppName);
            if (avatar != null) {
                this.setIcon(avatar);
            }
        }
    }
}
