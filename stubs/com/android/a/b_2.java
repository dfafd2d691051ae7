/*
 * Stand-in for the vendor's player wrapper (com.android.a.b_2, the obfuscated name of
 * com.android.player.VideoPlayer, which extends this class): plays the source its builder (g)
 * sets on an android.media.MediaPlayer, on a Surface, with sound or muted. It reports the states
 * 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended to its listeners (e), with playWhenReady.
 *
 * Members as the callers write them: b_2(g, soundEnabled[, flag]); a(Surface) set surface;
 * b() prepare (always from the start); a(boolean) set backgrounded (no picture, sound goes on);
 * b(boolean) set playWhenReady; h() get playWhenReady; a(long) seek; c(long) end position
 * (reaching it asks for a pause); f() duration (-1 unknown); a() MediaPlayerControl; a(g) builder
 * for the next prepare; c() release; listeners a(e), a(c_2), a(d_2), a(f).
 */
package com.android.a;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each b() call releases the current MediaPlayer, builds a new one from the source builder and
 * prepares it asynchronously; every callback compares its player with the current field, so events
 * from a superseded player are dropped. A seek made before preparation finishes is held in
 * pendingSeek and applied once the player is prepared; the state then turns ready, and
 * playWhenReady starts or pauses the player. While the player is playing and the end position is
 * above 0, endCheck polls every 50 ms on the main looper. Once the position reaches the end, it
 * asks the control listener to pause, or clears playWhenReady itself when no control listener is
 * set. An error from the builder, from prepareAsync or from the MediaPlayer goes to every event
 * listener, after which the player is released and the state returns to idle. Control answers
 * MediaPlayerControl from the same fields and routes start and pause through the control listener
 * in the same way.
 */
public class b_2 {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** Player events: state changes, errors and the video size. */
    public interface e {
        void a(boolean playWhenReady, int playbackState);

        void a(Exception error);

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** MediaPlayer info events (what, extra). */
    public interface c_2 {
        void a(int what, int extra);
    }

    /** MediaPlayer error codes (what, extra). */
    public interface d_2 {
        void b(int what, int extra);
    }

    /** Requests from the playback control: e_() to play, b() to pause. */
    public interface f {
        void e_();

        void b();
    }

    /** Source of the player: sets the data source of a MediaPlayer. */
    public interface g {
        void a(MediaPlayer player) throws IOException;
    }

    private static final long END_CHECK_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<e> listeners = new CopyOnWriteArrayList<>();
    private final MediaController.MediaPlayerControl control = new Control();
    private g builder;
    private boolean soundEnabled;
    private c_2 infoListener;
    private d_2 errorListener;
    private f controlListener;
    private MediaPlayer player;
    private boolean prepared;
    private Surface surface;
    private boolean backgrounded;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingSeek = -1;
    private long endPosition = -1;
    private int bufferPercent;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (!prepared || !player.isPlaying() || endPosition <= 0) {
                return;
            }
            if (player.getCurrentPosition() >= endPosition) {
                requestPause();
            } else {
                handler.postDelayed(this, END_CHECK_MS);
            }
        }
    };

    public b_2(g builder, boolean soundEnabled) {
        this.builder = builder;
        this.soundEnabled = soundEnabled;
    }

    /** The third flag's meaning is not known from the callers; it has no effect here. */
    public b_2(g builder, boolean soundEnabled, boolean unknownFlag) {
        this(builder, soundEnabled);
    }

    public void a(Surface surface) {
        this.surface = surface;
        if (player != null && !backgrounded) {
            player.setSurface(surface);
        }
    }

    /** Prepares the builder's source from the start, dropping any earlier one. */
    public void b() {
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        bufferPercent = 0;
        applyVolume();
        if (surface != null && !backgrounded) {
            mp.setSurface(surface);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                if (pendingSeek >= 0) {
                    p.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                setState(STATE_READY);
                applyPlayWhenReady();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    setState(STATE_ENDED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    if (errorListener != null) {
                        errorListener.b(what, extra);
                    }
                    fail(new IOException("MediaPlayer error " + what + ", " + extra));
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    return true;
                }
                if (infoListener != null) {
                    infoListener.a(what, extra);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                if (p == player) {
                    bufferPercent = percent;
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (p == player && width > 0 && height > 0) {
                    for (e listener : listeners) {
                        listener.a(width, height, 0, 1f);
                    }
                }
            }
        });
        setState(STATE_PREPARING);
        try {
            builder.a(mp);
            mp.prepareAsync();
        } catch (IOException | RuntimeException ex) {
            fail(ex);
        }
    }

    public void a(boolean backgrounded) {
        this.backgrounded = backgrounded;
        if (player != null) {
            player.setSurface(backgrounded ? null : surface);
        }
    }

    public void b(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            applyPlayWhenReady();
            notifyState();
        }
    }

    public boolean h() {
        return playWhenReady;
    }

    public void a(long positionMs) {
        if (!prepared) {
            pendingSeek = positionMs;
            return;
        }
        player.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            applyPlayWhenReady();
        }
    }

    /** Playback asks for a pause on reaching this position (0 or less: no end). */
    public void c(long endPositionMs) {
        endPosition = endPositionMs;
        handler.removeCallbacks(endCheck);
        handler.post(endCheck);
    }

    public long f() {
        return prepared ? player.getDuration() : -1;
    }

    public MediaController.MediaPlayerControl a() {
        return control;
    }

    public void a(g builder) {
        this.builder = builder;
    }

    public void c() {
        handler.removeCallbacks(endCheck);
        releasePlayer();
        state = STATE_IDLE;
    }

    public void a(e listener) {
        listeners.add(listener);
    }

    public void a(c_2 listener) {
        infoListener = listener;
    }

    public void a(d_2 listener) {
        errorListener = listener;
    }

    public void a(f listener) {
        controlListener = listener;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    /** The position up to which the source is buffered, as the MediaPlayer reports it. */
    public long getBufferedPosition() {
        long duration = f();
        return duration <= 0 ? 0 : duration * bufferPercent / 100;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            float volume = soundEnabled ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    private void applyPlayWhenReady() {
        if (!prepared || state == STATE_ENDED) {
            return;
        }
        if (playWhenReady && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(endCheck);
            handler.postDelayed(endCheck, END_CHECK_MS);
        } else if (!playWhenReady && player.isPlaying()) {
            player.pause();
        }
    }

    private void requestPause() {
        if (controlListener != null) {
            controlListener.b();
        } else {
            b(false);
        }
    }

    private void fail(Exception error) {
        for (e listener : listeners) {
            listener.a(error);
        }
        releasePlayer();
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (e listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }

    private class Control implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            if (controlListener != null) {
                controlListener.e_();
            } else {
                b(true);
            }
        }

        @Override
        public void pause() {
            requestPause();
        }

        @Override
        public int getDuration() {
            long duration = f();
            return duration < 0 ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) b_2.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            a((long) pos);
        }

        @Override
        public boolean isPlaying() {
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return player != null ? player.getAudioSessionId() : 0;
        }
    }
}
