/*
 * Reformats notifications from the LINE app and groups them by the "line.chat.id" extra read
 * during rebuild. hasSameSender compares the stored chat ids. When the other message has no id, it
 * can refuse a match based on the platform version, the wearable flag and the installed app's
 * version code.
 */
package com.cmcm.livelock.message.model;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.sysutil.PackageQuery;

import java.util.List;

public final class LineMessage extends AbstractNotificationMessage {

    /**
     * Set on each rebuild and null when the extra is absent. hasSameSender treats null as its own
     * group.
     */
    private String chatId;

    public LineMessage() {
        super(1004);
    }

    @Override
    protected final void rebuild(final List<AbstractNotificationMessage> active) {
        setIcon((Bitmap) null);
        chatId = getNotificationData().getExtras().getString("line.chat.id");
        // On API 18 and later, these notification ids without a chat id are blanked, but the
        // message is still shown.
        if (Build.VERSION.SDK_INT >= 18
                && chatId == null
                && (getId() == 15880000
                || getId() == 15880015
                || getId() == 16880000)) {
            setTitle((String) null);
            setContent((String) null);
            setShouldShow(true);
            return;
        }
        if (getTitle().equalsIgnoreCase("line")) {
            setShouldShow(true);
        } else {
            // A title other than "line" moves into the content with no space after the colon. For
            // example, "Anna" and "hi" become content "Anna:hi" with title "LINE".
            setContent(getTitle() + ":" + getContent());
            setTitle("LINE");
            setShouldShow(true);
        }
    }

    public String getChatId() {
        return chatId;
    }

    private static int getLineVersion() {
        PackageInfo info = PackageQuery.getPackageInfo2(App.getInstance(), "jp.naver.line.android");
        // Returns 0 when no package info is found, so the version check in hasSameSender then
        // fails.
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public final boolean hasSameSender(final AbstractNotificationMessage other) {
        if (other instanceof LineMessage) {
            // When the other message has no chat id, this message is not wearable, the API level
            // is below 21 and the installed version code meets the threshold, no match is
            // reported, even if both ids are null.
            if (((LineMessage) other).getChatId() == null) {
                if (!getNotificationData().isWearable()
                        && Build.VERSION.SDK_INT < 21
                        && getLineVersion() >= 15050801) {
                    return false;
                }
            }
            if (chatId == null) {
                return ((LineMessage) other).getChatId() == null;
            } else {
                return chatId.equals(((LineMessage) other).getChatId());
            }
        } else {
            return false;
        }
    }

    @Override
    public final int getDefaultChangeType() {
        return super.getDefaultChangeType();
    }

    @Override
    protected final boolean isSimilarTo(final AbstractNotificationMessage other) {
        return super.compareMessages(other, true, false, false);
    }

}
