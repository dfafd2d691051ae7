package com.cmcm.livelock.message.model;

/**
 * Social apps whose notifications need no rewriting: title and content are shown as posted.
 */
public final class GenericSocialMessage extends AbstractNotificationMessage {

    public GenericSocialMessage() {
        super(1005);
    }

}
