package com.cmcm.livelock.media;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The device as the media tests find it, and what the user does on it. */
final class Device {

    private Device() {
    }

    /**
     * A device that has been up for more than a minute, with its media store, decoders and cameras,
     * before the App is created. The test class needs @LazyApplication(LazyLoad.ON).
     */
    static Host start() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        DeviceMedia.install();
        DeviceMedia.cameras();
        return new Host();
    }

    /** Runs the app until the condition holds (answers from the network come in real time), 10 s at most. */
    static void until(Host host, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.run(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The user drags a finger across the view from x to x (view coordinates), at its middle height. */
    static void drag(Host host, View view, float fromX, float toX) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, at[0] + fromX + (toX - fromX) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        host.settle();
    }

    /**
     * The user puts a finger on the middle of the view and holds it past the long-press time; the
     * returned action lifts it.
     */
    static Runnable press(final Host host, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        final float x = at[0] + view.getWidth() / 2f;
        final float y = at[1] + view.getHeight() / 2f;
        final View root = view.getRootView();
        final long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        host.run(700);
        return () -> {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            host.run(300);
        };
    }
}
