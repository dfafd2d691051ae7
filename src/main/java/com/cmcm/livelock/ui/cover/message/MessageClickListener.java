/*
 * Callback that a holder calls with the grouped notification whose row was clicked.
 */
package com.cmcm.livelock.ui.cover.message;

import com.cmcm.livelock.message.model.GroupedNotification;

public interface MessageClickListener {

    public void onMessageClick(GroupedNotification message);

}
