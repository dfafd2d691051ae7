package com.cmcm.livelock.ui.cover.playlist;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.MainCoverActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Auto-switch: once the interval the settings hold (4 h after the first start) has passed, the cover
 * moves on to the next video of the play list; the next screen-off shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// the app's classes are instrumented so that their clock (System.currentTimeMillis) is the device's, which the test moves on
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "com.cmcm.livelock")
public class AutoSwitchTest {

    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void afterTheIntervalTheNextScreenOffShowsTheNextVideo() throws Exception {
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        host = new Host();
        DeviceMedia.install();
        Phone.battery(host, 80, false);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        host.launch();

        // The screen goes off: the cover shows the current video while the refill caches new ones.
        host.screenOff();
        final File files = host.app().getFilesDir();
        Phone.await(host, "videos cached", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1020-clip2.mp4").exists() && new File(files, "1017-clip2.mp4").exists();
            }
        });
        host.screenOn();
        host.run(1500);
        assertEquals("default_video.mp4", DeviceMedia.playing().getName());
        unlock();

        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertEquals("default_video.mp4", DeviceMedia.playing().getName());
        Phone.later(host, TimeUnit.HOURS.toMillis(4));
        unlock();

        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
        assertEquals("1020-clip2.mp4", DeviceMedia.playing().getName());
    }

    /** The user swipes the cover to the right. */
    private void unlock() {
        View view = host.view(R.id.h9);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() * 0.1f;
        float to = at[0] + view.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        host.run(500);
    }
}
