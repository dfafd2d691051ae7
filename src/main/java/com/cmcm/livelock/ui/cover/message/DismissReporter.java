package com.cmcm.livelock.ui.cover.message;

import com.alterel.notification.IdMapper;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.ui.cover.CoverRunnable;
import com.cmcm.livelock.ui.cover.base.CoverConsumer;

/**
 * Hands a row swiped to the right to the cover: the cover opens the message (id 2 of its
 * extras), then unlocks.
 */
public class DismissReporter {

    private final GroupedNotification message;
    private final CoverConsumer cover;

    public DismissReporter(GroupedNotification message, CoverConsumer cover) {
        this.message = message;
        this.cover = cover;
    }

    public void report() {
        if (cover == null) {
            return;
        }
        cover.bindCoverState(new CoverRunnable() {
            @Override
            public void run() {
                IdMapper extras = message.getExtras();
                if (extras != null) {
                    extras.mapId(2);
                }
            }
        });
    }
}
