/*
 * Stand-in for the vendor's player wrapper, stream form: the same player (it extends VideoPlayer)
 * with the listener and members its callers write in this form.
 */
package com.android.player;

import com.android.a.b_2;

public class StreamPlayer extends VideoPlayer {

    public interface RendererBuilder extends VideoPlayer.RendererBuilder {
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public StreamPlayer(RendererBuilder builder, boolean soundEnabled) {
        super(builder, soundEnabled);
    }

    public void addListener(final Listener listener) {
        a(new b_2.e() {
            @Override
            public void a(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void a(Exception error) {
                listener.onPlayerError(error);
            }

            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        });
    }

    public void setBackgrounded(boolean backgrounded) {
        a(backgrounded);
    }

    public boolean getPlayWhenReady() {
        return h();
    }
}
