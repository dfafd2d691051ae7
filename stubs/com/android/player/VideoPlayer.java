/*
 * Stand-in for the vendor's player wrapper under its readable name: the player of
 * com.android.a.b_2 (which this class extends, so it can be used under either name) with the
 * readable members its callers use.
 */
package com.android.player;

import android.view.Surface;

import com.android.a.b_2;

public class VideoPlayer extends b_2 {

    public interface RendererBuilder extends b_2.g {
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface PlaybackControlListener {
        void onPlayRequested();

        void onPauseRequested();
    }

    public VideoPlayer(RendererBuilder builder, boolean soundEnabled) {
        super(builder, soundEnabled);
    }

    public void setSurface(Surface surface) {
        a(surface);
    }

    public void prepare() {
        b();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        b(playWhenReady);
    }

    public void seekTo(long positionMs) {
        a(positionMs);
    }

    public long getDuration() {
        return f();
    }

    public void release() {
        c();
    }

    public void addListener(final Listener listener) {
        a(new b_2.e() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                listener.onStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void a(Exception error) {
                listener.onError(error);
            }

            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        });
    }

    public void setPlaybackControlListener(final PlaybackControlListener listener) {
        a(new b_2.f() {
            @Override
            public void e_() {
                listener.onPlayRequested();
            }

            @Override
            public void b() {
                listener.onPauseRequested();
            }
        });
    }
}
