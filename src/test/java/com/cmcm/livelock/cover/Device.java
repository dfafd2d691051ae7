package com.cmcm.livelock.cover;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

/** The device and the app as the cover's tests find them, and what the user and the system do to them. */
final class Device {

    private Device() {
    }

    /**
     * A later run of the app (an earlier run recorded the app's version, so the locker is enabled) on a
     * device that has been up for more than a minute, started from the launcher. The test class needs
     * @LazyApplication(LazyLoad.ON).
     */
    static Host launch() throws IOException {
        Host host = start();
        host.launch();
        return host;
    }

    /** The same device and app before the launcher starts the app (the App is created). */
    static Host start() throws IOException {
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Host host = new Host();
        DeviceMedia.install();
        return host;
    }

    /** The battery's state, as the system broadcasts it (sticky). */
    static void battery(Host host, int percent, boolean charging) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                : BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        host.app().sendStickyBroadcast(battery);
        host.settle();
    }

    /** The user taps the middle of the view. */
    static void tap(Host host, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** The user swipes a finger quickly from left to right across the view. */
    static void swipeRight(Host host, View view) {
        swipe(host, view, 0.1f, 0.9f);
    }

    /** The user swipes a finger quickly from right to left across the view. */
    static void swipeLeft(Host host, View view) {
        swipe(host, view, 0.9f, 0.1f);
    }

    private static void swipe(Host host, View view, float fromPart, float toPart) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() * fromPart;
        float to = at[0] + view.getWidth() * toPart;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        host.settle();
    }
}
