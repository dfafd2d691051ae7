/*
 * Cancels a posted notification through NotificationBridge. Below API 18 it does nothing; from
 * Lollipop on it cancels by key, and otherwise by package, tag and id, with one specific package
 * cancelled using a null tag. Any exception is swallowed.
 */
package com.cmcm.livelock.util;

import android.os.Build;

import com.cmcm.livelock.message.NotificationBridge;

/**
 * 取消通知栏中对应的通知
 */
public class MessageDispatcher {

    public static void sendMessage(int notifyId, String title, String packageName, String key) {
        if (android.os.Build.VERSION.SDK_INT < 18) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NotificationBridge.getInstance().cancelNotification(key);
            } else {
                if ("com.whatsapp".equals(packageName)) {
                    NotificationBridge.getInstance().cancelNotificationByTag(packageName, null, notifyId);
                } else {
                    NotificationBridge.getInstance().cancelNotificationByTag(packageName, title, notifyId);
                }
            }
        } catch (Exception e) {

        }
    }

}
