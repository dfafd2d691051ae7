package com.cmcm.livelock.message.model;

/**
 * One plain parser shared by every package in PACKAGE_NAMES (an empty list); title and content
 * are shown as posted.
 */
public final class GroupedPackagesMessage extends AbstractNotificationMessage {

    public static final String[] PACKAGE_NAMES = new String[0];

    public GroupedPackagesMessage() {
        super(1006);
    }

}
