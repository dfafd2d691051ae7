/*
 * Turns a messaging-app ticker of the form sender, colon, text into title and content, then finds
 * an avatar and a sender number for it. launch uses that number to open the conversation directly
 * and falls back to the default launch when there is no number or opening fails. When the
 * messaging package is accepted on API 18 or later and there is no reply action, title and content
 * are cleared instead and the message is shown.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;
import android.os.Build;

import com.alterel.notification.NotificationParser;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class MessagesAppModel extends AbstractNotificationMessage {

    private String senderNumber = null;
    private final boolean messagingAppInstalled = NotificationParser.getPackageFilter().accept("com.google.android.apps.messaging");

    public MessagesAppModel() {
        super(3);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> merged) {
        String ticker;
        if (this.messagingAppInstalled && Build.VERSION.SDK_INT >= 18 && !this.getNotificationData().hasReplyAction()) {
            this.setShouldShow(true);
            this.setTitle((String) null);
            this.setContent((String) null);
        } else {
            ticker = this.getTicker();
            // Sender and text are separated by an ASCII or a full-width colon
            int separatorIndex = ticker.indexOf(": ");
            if (separatorIndex == -1) {
                separatorIndex = ticker.indexOf("\uff1a ");
            } else {
                int indexFullWidth = ticker.indexOf("\uff1a ");
                if (indexFullWidth != -1) {
                    separatorIndex = Math.min(separatorIndex, indexFullWidth);
                }
            }
            boolean show = false;
            if (separatorIndex != -1 && separatorIndex != 0) {
                String sender = ticker.substring(0, separatorIndex);
                String shortText = ticker.substring(separatorIndex + 2);
                this.setTitle(sender);
                this.setContent(shortText);
                show = true;
            }

            this.setShouldShow(show);
            if (show) {
                StringBuilder out = new StringBuilder();
                Bitmap iconBitmap = AvatarBitmapLoader.loadAvatar(this.getTitle(), out);
                String numberPart = out.toString();
                if (!StringUtils.isEmpty(numberPart)) {
                    this.senderNumber = numberPart;
                } else {
                    // A title that is only digits after dropping one leading '+' and all
                    // whitespace is stored as written, e.g. "+12 345" is kept as is.
                    String number = this.getTitle();
                    if (number.startsWith("+")) {
                        number = number.substring(1);
                    }

                    number = number.replaceAll("\\s", "");
                    if (number.matches("\\d+")) {
                        this.senderNumber = this.getTitle();
                    }
                }

                if (iconBitmap != null) {
                    this.setIcon(iconBitmap);
                } else {
                    this.setIcon((Bitmap) null);
                }
            }
        }
    }

    @Override
    protected final void launch() {
        boolean launchDefault = true;
        if (this.senderNumber != null && NotificationParser.getContext() != null) {
            // A false result from openConversation leads to super.launch().
            launchDefault = !AvatarBitmapLoader.openConversation(NotificationParser.getContext(), this.getKey(), this.senderNumber);
        }

        if (launchDefault) {
            super.launch();
        }
    }

    @Override
    protected final boolean isSameAs(BaseMessage other) {
        return this.compareFields(other, true, true);
    }

    @Override
    public final int hashCode() {
        return this.computeHashCode(true);
    }
}
