/*
 * Sets the content from the first inbox line of the notification's sub-texts after stripping a
 * leading token and an AM/PM marker. It also narrows the allowed flags for older builds of the
 * package on Lollipop or later.
 */
package com.cmcm.livelock.message.model;

import android.annotation.SuppressLint;
import android.app.Notification;

import com.alterel.notification.NotificationParser;
import com.alterel.notification.NotificationTextIds;
import com.cmcm.livelock.util.PackageUtils;

import java.util.List;

public final class TextraNotificationModel extends ListedMessage {

    private final boolean textraInstalled;

    public TextraNotificationModel() {
        super(1058);
        this.textraInstalled = NotificationParser.getPackageFilter().accept("com.textra");
    }

    @Override
    protected final void setLines(List<AbstractNotificationMessage> result) {
        List<String> lines = NotificationTextIds.getInboxLines(getNotificationData().getSubTexts());
        // With no inbox lines, the message is shown unchanged.
        if (lines.size() == 0) {
            setShouldShow(true);
        } else {
            String content = lines.get(0);
            // Example: "10:15 PM Hello" is cut after its first space to "PM Hello", then the
            // marker is removed to give "Hello". A line that starts with a space, or has no space,
            // skips the first cut.
            int space = content.indexOf(" ");

            if (space != 0 && space != -1) {
                content = content.substring(space + 1);
            }

            if (content.startsWith("AM ") || content.startsWith("PM ")) {
                content = content.substring(3);
            }

            setContent(content);

            setShouldShow(true);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected final int getFlagsAllowedMask() {
        // When the version code of the package returned by getKey is below 32194 and the device is
        // on Lollipop or later, only FLAG_GROUP_SUMMARY is allowed. Otherwise the base mask
        // applies.
        if (PackageUtils.getVersionCode(getKey()) < 32194
            && lollipopOrLater) {
            return Notification.FLAG_GROUP_SUMMARY;
        } else {
            return super.getFlagsAllowedMask();
        }
    }
}
