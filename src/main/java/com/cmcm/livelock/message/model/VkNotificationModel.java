/*
 * Rewrites group-chat notifications so the sender becomes the title and "Group: text" becomes the
 * content. From API 16 on, the sender comes from the quoted part of one sub-line and the group
 * from the title before " ("; below 16, parseLegacyTitle works from the title alone. Any input
 * whose shape does not match clears title and content and hides the message.
 */
package com.cmcm.livelock.message.model;

import android.os.Build;

import com.alterel.app.util.StringUtils;

import java.util.List;

public final class VkNotificationModel extends FlaggedMessage {

    public VkNotificationModel() {
        super(1054);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        List<String> subLines = getSubLines();

        if (Build.VERSION.SDK_INT < 16) {
            parseLegacyTitle(result);
            return;
        }

        // The sender line is index 1 on Lollipop or later and index 2 before. A list too short to
        // reach it is rejected.
        int firstSenderLine = lollipopOrLater ? 1 : 2;
        if (subLines.size() < firstSenderLine + 1) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(false);
            return;
        }

        String possibleName = subLines.get(firstSenderLine);
        // A blank sender line leaves the message unchanged and shown.
        if (StringUtils.isBlank(possibleName)) {
            setShouldShow(true);
            return;
        } else if (!possibleName.endsWith("\"")) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(false);
            return;
        }

        // This is the index of the first quote. Since the line ends with a quote, an index of 0
        // (the line opens with a quote) or the last index (only one quote) is rejected. For
        // example, the line from "Bob" has its first quote at 5 and yields sender Bob.
        int quotesCount = possibleName.indexOf("\"");

        if (quotesCount == -1 || quotesCount == 0 || quotesCount == possibleName.length() - 1) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(false);
            return;
        }

        String sender = possibleName.substring(quotesCount + 1,
            possibleName.length() - 1);

        // A sender that still contains a quote means the line had more than two quotes, so it is
        // rejected.
        if (StringUtils.isBlank(sender) || sender.contains("\"")) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(false);
            return;
        }

        String message = getContent();
        String toAndGroup = getTitle();

        // Example: title "Friends (3)" gives index 7, group Friends, and content "Friends: "
        // followed by the message. A null title, or one with " (" at 0 or missing, is rejected.
        int parenthesisCount = toAndGroup == null ? -1 : toAndGroup.indexOf(" (");

        if (parenthesisCount == -1 || parenthesisCount == 0) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(false);
            return;
        }

        String group = toAndGroup.substring(0, parenthesisCount);

        setTitle(sender);
        setContent(group + ": " + message);
        setShouldShow(true);
    }

    private void parseLegacyTitle(List<AbstractNotificationMessage> result) {
        // Only titles ending in ")" are parsed, and others are shown unchanged. Title "Friends
        // (3)" becomes the fixed prefix plus " (3)", and the content becomes "Friends: " followed
        // by the message.
        if (getTitle() != null && getTitle().endsWith(")")) {
            String message = getContent();
            String toAndGroup = getTitle();

            int parenthesisCount = toAndGroup.indexOf(" (");

            if (parenthesisCount != -1 && parenthesisCount != 0) {
                String user = "VK" + toAndGroup.substring(parenthesisCount);
                String group = toAndGroup.substring(0, parenthesisCount);

                setTitle(user);
                setContent(group + ": " + message);
                setShouldShow(true);
            } else {
                setTitle((String) null);
                setContent((String) null);
                setShouldShow(false);
            }
        } else {
            setShouldShow(true);
        }
    }
}
