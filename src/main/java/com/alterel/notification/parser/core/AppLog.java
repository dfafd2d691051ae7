package com.alterel.notification.parser.core;

import android.app.Notification;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.alterel.lib.notification.core.NotificationAction;
import com.alterel.notification.NotificationTextIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read view of one Notification. Texts are keyed by the framework view id that shows them, in
 * the order of the standard layouts, so NotificationTextIds can read them.
 */
public class AppLog {

    private static final int TITLE_ID = NotificationTextIds.lookupId("title");
    private static final int TEXT_ID = NotificationTextIds.lookupId("text");
    private static final int TEXT2_ID = NotificationTextIds.lookupId("text2");
    private static final int INFO_ID = NotificationTextIds.lookupId("info");
    private static final int BIG_TEXT_ID = NotificationTextIds.lookupId("big_text");
    private static final int[] INBOX_IDS = new int[7];
    static {
        for (int i = 0; i < INBOX_IDS.length; i++) {
            INBOX_IDS[i] = NotificationTextIds.lookupId("inbox_text" + i);
        }
    }

    private final Notification notification;

    public AppLog(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public Bundle getExtras() {
        return NotificationCompat.getExtras(notification);
    }

    public boolean isProgressBar() {
        Bundle extras = getExtras();
        return extras != null && (extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0
                || extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
    }

    /**
     * Texts of the collapsed view. With a sub text, the sub text sits in "text" and the content
     * text in "text2".
     */
    public Map<Integer, String> getTexts() {
        Map<Integer, String> texts = new LinkedHashMap<Integer, String>();
        Bundle extras = getExtras();
        if (extras != null) {
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
            put(texts, TITLE_ID, extras.getCharSequence(Notification.EXTRA_TITLE));
            if (subText != null) {
                put(texts, TEXT2_ID, text);
                put(texts, TEXT_ID, subText);
            } else {
                put(texts, TEXT_ID, text);
            }
            put(texts, INFO_ID, extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        }
        return texts;
    }

    /**
     * Texts of the expanded view: big title, big text or inbox lines, then the summary. Without
     * a big text or inbox style the expanded view exists only for a notification with actions,
     * and it repeats the collapsed texts; otherwise the map is empty.
     */
    public Map<Integer, String> getSubTexts() {
        Map<Integer, String> texts = new LinkedHashMap<Integer, String>();
        Bundle extras = getExtras();
        if (extras == null) {
            return texts;
        }
        CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (bigText == null && lines == null) {
            return NotificationCompat.getActionCount(notification) > 0 ? getTexts() : texts;
        }
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
        put(texts, TITLE_ID, title != null ? title : extras.getCharSequence(Notification.EXTRA_TITLE));
        put(texts, BIG_TEXT_ID, bigText);
        if (lines != null) {
            for (int i = 0; i < lines.length && i < INBOX_IDS.length; i++) {
                put(texts, INBOX_IDS[i], lines[i]);
            }
        }
        put(texts, TEXT_ID, extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        return texts;
    }

    private static void put(Map<Integer, String> texts, int id, CharSequence value) {
        if (id >= 0 && value != null) {
            texts.put(id, value.toString());
        }
    }

    public String getTickerText() {
        return notification.tickerText == null ? null : notification.tickerText.toString();
    }

    public PendingAction getContentAction() {
        return notification.contentIntent == null ? null : new PendingAction(notification.contentIntent);
    }

    public PendingAction getDismissAction() {
        return notification.deleteIntent == null ? null : new PendingAction(notification.deleteIntent);
    }

    public int getCount() {
        return notification.number;
    }

    /**
     * True when one of the notification's own actions takes remote input.
     */
    public boolean hasReplyAction() {
        int count = NotificationCompat.getActionCount(notification);
        for (int i = 0; i < count; i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
            RemoteInput[] inputs = action == null ? null : action.getRemoteInputs();
            if (inputs != null && inputs.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The actions added for wearables.
     */
    public List<NotificationAction> getActions() {
        List<NotificationAction> actions = new ArrayList<NotificationAction>();
        for (NotificationCompat.Action action : new NotificationCompat.WearableExtender(notification).getActions()) {
            actions.add(new NotificationAction(action));
        }
        return actions;
    }

    public boolean isWearable() {
        return !new NotificationCompat.WearableExtender(notification).getActions().isEmpty();
    }

    public boolean isSummary() {
        return NotificationCompat.isGroupSummary(notification);
    }
}
