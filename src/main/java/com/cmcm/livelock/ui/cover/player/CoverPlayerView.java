/*
 * Adapts a PlayerView, cover image and top buffer bar to the VideoPlayer interface. Most playback
 * calls are empty and isPlaying always reports true. reset shows and release hides the cover image
 * and buffer bar, while getSurface builds a Surface from the player's TextureView. Extra methods
 * forward buffer progress, subtitle visibility and subtitle cues to the PlayerView.
 */
package com.cmcm.livelock.ui.cover.player;

import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.ui.cover.widget.PlayerView;
import com.cmcm.livelock.ui.widget.TopBufferBar;
import com.google.android.exoplayer.text.Cue;

import java.util.List;

public class CoverPlayerView implements VideoPlayer {


    public PlayerView playerView;
    public VolleyImageView coverImage;
    /**
     * Last Surface handed out; it is released when getSurface creates the next one.
     */
    private Surface surface;
    public TopBufferBar topBufferBar;

    public CoverPlayerView(PlayerView playerView, VolleyImageView coverImage, TopBufferBar topBufferBar) {
        this.playerView = playerView;
        this.coverImage = coverImage;
        this.topBufferBar = topBufferBar;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public View getVideoView() {
        return playerView.getTextureView();
    }

    @Override
    public View getRenderView() {
        return playerView;
    }

    @Override
    public Surface getSurface() {
        // Returns null until the texture view has a SurfaceTexture. Each successful call releases
        // the previous Surface and creates a new one, so a Surface from an earlier call is no
        // longer usable.
        Surface sf = null;
        if (playerView != null) {
            TextureView textureView = playerView.getTextureView();
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(textureView.getSurfaceTexture());
                sf = surface;
            }
        }
        return sf;
    }

    @Override
    public void setRenderMode(int mode) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void start() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
        coverImage.setVisibility(View.VISIBLE);
        topBufferBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {
        coverImage.setVisibility(View.INVISIBLE);
        topBufferBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void seekTo(int i) {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Unlike seekTo, which does nothing, this passes the value to the player view as buffer
     * progress.
     */
    public void seekTo2(int progress) {
        if (playerView != null) {
            playerView.setBufferProgress(progress);
        }
    }

    /**
     * Pausing and starting only hide or show subtitles; no playback state is changed here.
     */
    public void pausePlayer() {
        if (playerView != null) {
            playerView.setSubtitleVisibility(View.INVISIBLE);
        }
    }

    public void startPlayer() {
        if (playerView != null) {
            playerView.setSubtitleVisibility(View.VISIBLE);
        }
    }

    public void setSubtitles(List<Cue> subtitles) {
        if (playerView != null) {
            playerView.setCues(subtitles);
        }
    }

    public void setBufferProgress(int bufferProgress) {
    }
}
