/*
 * Plays a single URI through StreamPlayer and reports percent progress to the MusicPlayer listener
 * by polling on a Handler. play() always rebuilds the player from the last setUrl value. pause and
 * resume only flip playWhenReady, while stop releases the player and cancels polling. Polling
 * starts on the player's state-change events and then reschedules itself through progressTicker
 * until the playback state reads 1 or 5.
 */
package com.cmcm.livelock.ui.player;

import android.net.Uri;
import android.os.Handler;

import com.android.player.StreamPlayer;
import com.android.player.UriRendererBuilder;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;
import com.google.android.exoplayer.util.Util;

public class ExoMusicPlayer extends MusicPlayer {
    private StreamPlayer exoPlayer;
    private String url;
    /**
     * Removed before every repost and on stop, so at most one tick is pending.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    private Handler handler = new Handler();

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void play() {
        // prepare leaves playWhenReady false, so playback begins only here.
        prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }


    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Any previous player is released first, so each play() starts a new player on the current
     * url.
     */
    private void prepare() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new StreamPlayer(createMediaSource(url), true);
        PlayerEventListener eventListener = new PlayerEventListener();
        exoPlayer.addListener(eventListener);
        exoPlayer.prepare();
        exoPlayer.setBackgrounded(false);
        exoPlayer.setPlayWhenReady(false);
    }

    private class PlayerEventListener implements StreamPlayer.Listener {


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            LogUtil.info("devuser", "running");
            updateProgress();
        }

        @Override
        public void onPlayerError(Exception e) {
            notifyError(e);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }
    }

    private static StreamPlayer.RendererBuilder createMediaSource(String url) {
        String userAgent = Util.getUserAgent(App.getInstance(), "livelocker-ExoPlayer");
        Uri uri = Uri.parse(url);
        return new UriRendererBuilder(App.getInstance(), userAgent, uri);
    }

    private void updateProgress() {

        // A null player reads as position 0, duration 0 and state 1, which ends polling.
        long currentPosition = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
        long duration = exoPlayer == null ? 0 : exoPlayer.getDuration();
        // Example: position 45000 ms of duration 180000 ms gives 100 * 45000 / 180000 = 25; a zero
        // or negative duration gives 0.
        int progress = duration > 0 ? (int) (100L * currentPosition * 1.0f / duration) : 0;
        // Progress is reported only while playWhenReady is true, so a paused track keeps its last
        // value.
        if (isPlaying()) {
            notifyProgress(progress);
        }
        handler.removeCallbacks(progressTicker);
        int playbackState = exoPlayer == null
                ? 1
                : exoPlayer.getPlaybackState();
        // states 1 and 5 stop the polling and report to the listener
        if (playbackState == 1
                || playbackState == 5) {
            notifyFinished();
        } else {
            long delayMs;
            // while playing in state 4, tick shortly after each full second of position
            if (exoPlayer.getPlayWhenReady() && playbackState == 4) {
                // Aims the next tick just past the next full second. At 2300 ms the delay is 700;
                // at 2950 ms it is 50, which is below 200, so it becomes 1050.
                delayMs = 1000 - (currentPosition % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            handler.postDelayed(progressTicker, delayMs);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Ends polling by calling the listener's onStarted; AudioListAdapter responds by resetting the
     * row.
     */
    private void notifyFinished() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    private void notifyError(Throwable throwable) {
        if (listener != null) {
            listener.onError(throwable);
        }
    }
}
