package com.cmcm.livelock.message.model;

/**
 * The Asus messaging app, parsed like the other stock SMS apps.
 */
public final class AsusChatMessage extends DefaultSmsMessage {
}
