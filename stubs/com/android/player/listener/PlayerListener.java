/*
 * Stand-in for the vendor's player wrapper: the listener type the app hands to its video engine,
 * which adds it to a VideoPlayer (addListener).
 */
package com.android.player.listener;

import com.android.player.VideoPlayer;

public interface PlayerListener extends VideoPlayer.Listener {
}
