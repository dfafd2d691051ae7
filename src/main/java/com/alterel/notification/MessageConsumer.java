/*
 * Declares a callback that receives a notification item paired with an integer id.
 */
package com.alterel.notification;

import com.cmcm.livelock.message.model.NotificationItem;

public interface MessageConsumer {
    void onMessage(int id, NotificationItem messageWrapper);
}
