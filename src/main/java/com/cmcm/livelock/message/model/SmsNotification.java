/*
 * Builds an SMS notification's title and content. On API 18 to 20 it trims or clears the content;
 * on other levels it parses a "sender: text" ticker and looks up an avatar and sender number.
 * launch uses that number to open the conversation, with brand-specific routes and super.launch()
 * as the last fallback.
 */
package com.cmcm.livelock.message.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.alterel.notification.NotificationParser;
import com.alterel.app.util.ActivityStarter;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class SmsNotification extends FlaggedMessage {
    private String senderNumber = null;

    public SmsNotification() {
        super(4);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> merged) {
        if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 21) {
            // Only with a reply action and id 124 is the content cut at the first blank line, e.g.
            // "hi\n\nmore" becomes "hi"; other notifications in this range are cleared and shown.
            if (this.getNotificationData().hasReplyAction() && this.getId() == 124) {
                String shortText = this.getContent().split("\n\n")[0];
                this.setContent(shortText);
            } else {
                this.setShouldShow(true);
                this.setTitle((String) null);
                this.setContent((String) null);
            }
        } else {
            String ticker = this.getTicker();
            boolean show = false;
            if (!StringUtils.isEmpty(ticker)) {
                // Only the ASCII ": " separator is recognised here; no separator, or one at index
                // 0, calls ensureCloudRules and the message stays hidden.
                int colonIndex = ticker.indexOf(": ");
                if (colonIndex != -1 && colonIndex != 0) {
                    String sender = ticker.substring(0, colonIndex);
                    String shortText1 = ticker.substring(colonIndex + 2);
                    this.setTitle(sender);
                    this.setContent(shortText1);
                    show = true;
                } else {
                    this.ensureCloudRules();
                }
            } else {
                // An empty ticker clears both fields and hides the message.
                this.setTitle((String) null);
                this.setContent((String) null);
            }

            this.setShouldShow(show);
            if (show) {
                StringBuilder out = new StringBuilder();
                Bitmap iconBitmap = AvatarBitmapLoader.loadAvatar(this.getTitle(), out);
                String numberFound = out.toString();
                if (!StringUtils.isEmpty(numberFound)) {
                    this.senderNumber = numberFound;
                } else {
                    // A title made of digits only is taken as the sender's number
                    String number = this.getTitle();
                    if (number.startsWith("+")) {
                        number = number.substring(1);
                    }

                    // E.g. "+12 345" becomes "12345", which matches, and the number is stored as
                    // "+12 345".
                    number = number.replaceAll("\\s", "");
                    if (number.matches("\\d+")) {
                        this.senderNumber = this.getTitle();
                    }
                }

                // Without an avatar the existing icon is kept, not cleared.
                if (iconBitmap != null) {
                    this.setIcon(iconBitmap);
                }
            }
        }
    }

    @Override
    protected final void launch() {
        // For this brand the direct conversation open is skipped entirely.
        if (Build.BRAND != null && Build.BRAND.equalsIgnoreCase("tct")) {
            super.launch();
        } else {
            boolean processed = false;
            if (this.senderNumber != null && NotificationParser.getContext() != null) {
                processed = AvatarBitmapLoader.openConversation(NotificationParser.getContext(), this.getKey(), this.senderNumber);
            }

            // For this brand, a failed conversation open falls back to the app's MAIN activity.
            // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-activity context.
            if (!processed && Build.BRAND != null && Build.BRAND.equalsIgnoreCase("xiaomi") && NotificationParser.getContext() != null) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage(this.getKey());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                processed = ActivityStarter.startActivitySafely(NotificationParser.getContext(), intent);
            }

            // Reached when there was no number or context, opening failed, and the brand route did
            // not apply or also failed.
            if (!processed) {
                super.launch();
            }

        }
    }
}
