/*
 * Mutable start/end pair of long positions, both zero by default.
 */
package com.cmcm.livelock.bean;

public class PlaybackPosition {

    public long start = 0;

    public long end = 0;
}
