/*
 * Base for the players the adapter drives: a source URL, play, pause, resume and stop, and one
 * listener for start, percent progress and error callbacks.
 */
package com.cmcm.livelock.ui.player;

public abstract class MusicPlayer {
    protected PlayerListener listener;

    void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public abstract void setUrl(String url);

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();


    public interface PlayerListener {
        void onStarted();

        void onProgress(int progress);

        void onError(Throwable throwable);
    }
}
