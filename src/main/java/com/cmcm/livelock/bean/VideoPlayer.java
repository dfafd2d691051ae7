/*
 * Player view that starts, pauses, stops, resets, prepares, seeks and releases playback. It also
 * exposes its Surface, render and video Views, current position, playing state and render mode.
 */
package com.cmcm.livelock.bean;

import android.view.Surface;
import android.view.View;

public interface VideoPlayer {
    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void prepare();

    void seekTo(int position);

    boolean isPlaying();

    Surface getSurface();

    View getRenderView();

    int getCurrentPosition();

    void setRenderMode(int mode);

    View getVideoView();
}
