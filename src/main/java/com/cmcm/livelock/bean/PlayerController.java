/*
 * Controller that binds to or unbinds from a VideoPlayer, sets a play mode, shows or hides
 * controls and reports an int state.
 */
package com.cmcm.livelock.bean;

public interface PlayerController {

    void setPlayMode(int mode);

    void bindPlayer(VideoPlayer player);

    void unbindPlayer();

    void showControls();

    void hideControls();

    int getState();
}
