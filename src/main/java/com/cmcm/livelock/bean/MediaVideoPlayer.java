package com.cmcm.livelock.bean;

import android.net.Uri;
import android.view.Surface;

import com.android.player.UriRendererBuilder;
import com.android.player.listener.PlayerListener;
import com.cmcm.livelock.security.App;
import com.google.android.exoplayer.util.Util;

/**
 * Video engine over the player wrapper: plays one source (a local path or a URL) on a Surface and
 * shows it in the attached view (the view's cover is hidden while the video plays).
 * prepare() loads the source from its start and plays it; stop() ends playback and brings
 * the view's cover back; pause() and resume() hold and continue it.
 */
public class MediaVideoPlayer implements VideoEngine {

    private boolean soundEnabled;
    private com.android.player.VideoPlayer player;
    private String dataSource;
    private Surface surface;
    private VideoPlayer view;
    private PlaybackCallback callback;
    private PlayerListener playerListener;
    private boolean looping;
    private boolean autoPlay = true;
    private boolean started;

    public MediaVideoPlayer() {
        this(true);
    }

    public MediaVideoPlayer(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    @Override
    public void setDataSource(String source) {
        dataSource = source;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : Math.max(player.getDuration(), 0);
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * How far the source is buffered, in milliseconds.
     */
    public long getBufferedPosition() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Loads the data source from its start and plays it (at once unless auto play is off).
     */
    @Override
    public void prepare() {
        releasePlayer();
        if (dataSource == null) {
            return;
        }
        String userAgent = Util.getUserAgent(App.getInstance(), "livelocker-ExoPlayer");
        player = new com.android.player.VideoPlayer(
                new UriRendererBuilder(App.getInstance(), userAgent, Uri.parse(dataSource)), soundEnabled);
        player.addListener(new com.android.player.VideoPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onError(Exception e) {
                showCover();
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                           float pixelWidthHeightRatio) {
            }
        });
        if (playerListener != null) {
            player.addListener(playerListener);
        }
        if (surface != null) {
            player.setSurface(surface);
        }
        player.prepare();
        player.setPlayWhenReady(autoPlay);
    }

    /**
     * Ends playback: the list adapters call it to leave a row (their pause mode).
     */
    @Override
    public void stop() {
        releasePlayer();
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Continues a held video, or plays the data source again when nothing is loaded.
     */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        } else {
            prepare();
        }
    }

    public boolean isPlaying() {
        return player != null && player.h()
                && player.getPlaybackState() == com.android.player.VideoPlayer.STATE_READY;
    }

    @Override
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * The view that shows the video; its Surface (when it has one) becomes the player's.
     */
    @Override
    public void attachView(VideoPlayer renderView) {
        view = renderView;
        if (renderView != null) {
            Surface viewSurface = renderView.getSurface();
            if (viewSurface != null) {
                setSurface(viewSurface);
            }
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
        if (player != null && listener != null) {
            player.addListener(listener);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Switches the sound of the playing source, and of the sources prepared later.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        if (player != null) {
            player.setSoundEnabled(soundEnabled);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void release() {
        releasePlayer();
        view = null;
        surface = null;
    }

    private void onPlayerStateChanged(boolean playWhenReady, int state) {
        if (state == com.android.player.VideoPlayer.STATE_READY && playWhenReady && !started) {
            started = true;
            if (view != null) {
                view.release();
            }
            if (callback != null) {
                callback.onStart();
                callback.onVisibilityChanged(true);
            }
        } else if (state == com.android.player.VideoPlayer.STATE_ENDED) {
            if (looping) {
                player.seekTo(0);
            } else if (callback != null) {
                // The video has played to its end.
                callback.onLoadingChanged(false);
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        showCover();
    }

    private void showCover() {
        if (started) {
            started = false;
            if (view != null) {
                view.reset();
            }
            if (callback != null) {
                callback.onVisibilityChanged(false);
            }
        }
    }
}
