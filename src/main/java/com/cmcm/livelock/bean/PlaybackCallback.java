/*
 * Callback for playback start, errors, visibility changes and loading changes.
 */
package com.cmcm.livelock.bean;

public interface PlaybackCallback {

    void onStart();

    void onError(Exception e);

    void onVisibilityChanged(boolean visible);

    void onLoadingChanged(boolean loading);
}
