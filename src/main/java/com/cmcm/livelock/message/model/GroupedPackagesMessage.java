package com.cmcm.livelock.message.model;

/**
 * One plain parser shared by every package in PACKAGE_NAMES; title and content are shown as
 * posted. No package needs it yet.
 */
public final class GroupedPackagesMessage extends AbstractNotificationMessage {

    public static final String[] PACKAGE_NAMES = new String[0];

    public GroupedPackagesMessage() {
        super(1006);
    }

}
