/*
 * Stand-in for the vendor's player wrapper (com.android.a.c.b_2): an event logger for a player.
 * a() starts a session, b() ends it; the player's events in between are logged with the time since
 * the session start.
 */
package com.android.a.c;

import android.os.SystemClock;
import android.util.Log;

public class b_2 implements com.android.a.b_2.e, com.android.a.b_2.c_2, com.android.a.b_2.d_2 {

    private static final String TAG = "EventLogger";

    private long sessionStartMs;

    public void a() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void b() {
        Log.d(TAG, "end [" + sessionTime() + "]");
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void a(Exception error) {
        Log.e(TAG, "playerFailed [" + sessionTime() + "]", error);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void a(int what, int extra) {
        Log.d(TAG, "info [" + sessionTime() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void b(int what, int extra) {
        Log.e(TAG, "internalError [" + sessionTime() + ", " + what + ", " + extra + "]");
    }

    private String sessionTime() {
        return String.format(java.util.Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartMs) / 1000f);
    }
}
