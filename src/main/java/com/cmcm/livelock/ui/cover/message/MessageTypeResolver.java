package com.cmcm.livelock.ui.cover.message;

import com.cmcm.livelock.message.model.GroupedNotification;

/**
 * View type of a row. Every row uses the same layout, so there is one type.
 */
public class MessageTypeResolver {

    public static int resolveType(GroupedNotification message) {
        return 0;
    }
}
