/*
 * Splits the notification ticker on " - " into a title and content, clearing and hiding the
 * message when the ticker is blank or has no usable separator. A ticker led by "hike" (any case)
 * keeps everything after the first separator as content. Otherwise a second " - " in the remainder
 * is turned into ": ", so "Bob - Family - hi" becomes title "Bob" and content "Family: hi".
 * ensureCloudRules is called on the blank, no-separator and "hike" paths.
 */
package com.cmcm.livelock.message.model;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class NotificationTextModel extends FlaggedMessage {

    public NotificationTextModel() {
        super(1022);
    }

    @Override
    protected final void rebuild(final List<AbstractNotificationMessage> messages) {
        final String ticker = this.getTicker();
        // A blank ticker clears title and content and hides the message.
        if (StringUtils.isBlank(ticker)) {
            this.setTitle(null);
            this.setContent(null);
            this.setShouldShow(false);
            this.ensureCloudRules();
        } else {
            final int indexOfSeparator = ticker.indexOf(" - ");
            // A separator at index 0 means an empty title, so it is treated like a missing one.
            if ((indexOfSeparator == -1) || (indexOfSeparator == 0)) {
                this.setTitle(null);
                this.setContent(null);
                this.setShouldShow(false);
                this.ensureCloudRules();
            } else {
                final String beforeSeparator = ticker.substring(0, indexOfSeparator);
                final String afterSeparator = ticker.substring(indexOfSeparator + " - ".length());
                if (beforeSeparator.equalsIgnoreCase("hike")) {
                    // Here the show flag is not touched, so it keeps its prior value; "hike - a -
                    // b" gives content "a - b" unchanged.
                    this.setTitle(beforeSeparator);
                    this.setContent(afterSeparator);
                    this.ensureCloudRules();
                } else {
                    // This searches only the text after the first separator, for its first " - ".
                    final int indexOfLastSeparator = afterSeparator.indexOf(" - ");
                    if (indexOfLastSeparator == -1) {
                        // With no second separator the whole remainder is content, and the show
                        // flag keeps its prior value.
                        this.setTitle(beforeSeparator);
                        this.setContent(afterSeparator);
                    } else if (indexOfLastSeparator == 0) {
                        this.setTitle(null);
                        this.setContent(null);
                        this.setShouldShow(false);
                    } else {
                        this.setTitle(beforeSeparator);
                        // Example: remainder "Family - hi" becomes "Family: hi".
                        this.setContent(afterSeparator.substring(0, indexOfLastSeparator)
                            + ": " + afterSeparator.substring(indexOfLastSeparator + " - ".length()));
                        this.setShouldShow(true);
                    }
                }
            }
        }
    }
}
