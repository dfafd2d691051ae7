/*
 * Playback engine that takes a data source and a Surface, prepares, seeks, stops and releases. It
 * reports events through a PlaybackCallback and attaches a VideoPlayer view.
 */
package com.cmcm.livelock.bean;

import android.view.Surface;

public interface VideoEngine {

    void setDataSource(String source);

    String getDataSource();

    long getDuration();

    long getCurrentPosition();

    void setSurface(Surface surface);

    void prepare();

    void stop();

    void seekTo(int position);

    void attachView(VideoPlayer renderView);

    void setCallback(PlaybackCallback callback);

    void release();
}
