/*
 * Read-only adapter over one AbstractNotificationMessage that exposes its id, tag, text, line
 * counts, sub-lines, extras and wearable flag. Numbers are returned as decimal strings. Sub-lines
 * are looked up by a string index, so the callers work only with strings.
 */
package com.cmcm.livelock.message.model;

import android.text.TextUtils;

import com.cmcm.livelock.util.SystemInfoLogger;
import com.alterel.notification.parser.core.AppLog;

import java.util.List;

public class NotificationMethod {
    private AbstractNotificationMessage mNotification;
    private static final String TAG = NotificationMethod.class.getSimpleName();

    public NotificationMethod(AbstractNotificationMessage mNotification) {
        this.mNotification = mNotification;
    }

    public String getId() {
        return mNotification.getId() + "";
    }

    public String getTag() {
        return mNotification.getTag();
    }

    public String getTitle() {
        return mNotification.getTitle();
    }

    public String getContent() {
        return mNotification.getContent();
    }

    public String getContentSize() {

        List<String> list = mNotification.getLines();
        // A null list counts as 0, so the result is never null.
        return (list == null ? 0 : list.size()) + "";
    }

    public String getBigContentSize() {
        List<String> list = mNotification.getSubLines();
        return (list == null ? 0 : list.size()) + "";
    }

    /**
     * An unparseable num returns null. The value "-1" returns the last sub-line. Any other
     * negative index, or an index at or past the size, also returns null. For example, with three
     * sub-lines, "1" gives the second one and "5" gives null. "-01" parses to -1 but is not equal
     * to "-1", so it gives null.
     */
    public String getBigContent(String num) {
        String result = null;
        int index = 0;
        try {
            index = Integer.parseInt(num);
        } catch (Exception e) {
            return result;
        }
        List<String> list = mNotification.getSubLines();
        if (list != null) {
            if (index != -100 && index < list.size()) {
                if ("-1".equals(num)) {
                    result = list.isEmpty() ? null : list.get(list.size() - 1);
                } else if (index >= 0) {
                    result = list.get(index);
                }
            }
        }
        return result;
    }

    public String getTicker() {
        return mNotification.getTicker();
    }

    public String getExtraData(String key) {

        String result = null;
        // An empty key, or missing notification data or extras, is logged and returns null.
        if (TextUtils.isEmpty(key)) {
            SystemInfoLogger.writeLog(TAG, "extra's key mustn't be null !");
        } else {
            AppLog data = mNotification.getNotificationData();
            if (data != null && data.getExtras() != null) {
                result = data.getExtras().getString(key);
            } else {
                SystemInfoLogger.writeLog(TAG, "extra mustn't be null !");
            }
        }
        return result;

    }

    public boolean hasWearAction() {
       return  mNotification.getNotificationData().isWearable();
    }
}
