/*
 * Cleans the content in two ordered passes. The first pass removes a bracketed tag anchored at the
 * very start, and the second removes a "Title: " prefix that follows it.
 */
package com.cmcm.livelock.message.model;

import android.text.TextUtils;

import java.util.List;

public final class BracketPrefixNotificationModel extends AbstractNotificationMessage {

    public BracketPrefixNotificationModel() {
        super(1001);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> result) {
        // Example: title Ann and content "[2]Ann: hi" become "Ann: hi" and then "hi". Swapping the
        // passes would keep the sender prefix, because that prefix only matches at the start of
        // the text.
        String content = super.getContent();
        content = stripBracketPrefix(content);
        content = stripSenderPrefix(content);
        setContent(content);
    }

    private String stripBracketPrefix(String content) {
        // Null or empty content comes back unchanged. Because of ^ and replaceFirst, at most one
        // tag is removed, and only from position 0.
        if (!TextUtils.isEmpty(content)) {
            // Strip the [1234] prefix
            content = content.replaceFirst(
                "^\\[((\\d+([\u4e00-\u9fa5]?))|(\u066a \u062f))\\]", "");
        }

        return content;
    }

    private String stripSenderPrefix(String content) {
        // The prefix is built from the current title. If the title is null it becomes "null: ",
        // which ordinary content will not start with.
        if (!TextUtils.isEmpty(content)) {
            // Strip the 'Sender: ' prefix
            String senderPrefix = getTitle() + ": ";
            if (content.startsWith(senderPrefix)) {
                content = content.substring(senderPrefix.length());
            }
        }

        return content;
    }
}
