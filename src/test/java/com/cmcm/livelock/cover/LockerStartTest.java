/*
 * Covers three ways the locker service comes up without the launcher: a boot-completed broadcast,
 * a Host made with no launch call, and the screen going off. Where the path allows, each test
 * first asserts that LockerService is absent, then that it exists, that MainCoverActivity is on
 * top and that DeviceMedia reports a playing file. DeviceMedia.install runs after the Host is
 * made, because its receiver and player hooks attach to that test's application.
 */
package com.cmcm.livelock.cover;

import android.content.Intent;

import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.MainCoverActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The paths that start the locker service without the launcher: boot, the App's start after boot, the screen going off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LockerStartTest {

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
    public void bootCompletedStartsTheLockerWithItsCover() throws Exception {
        host = Device.start();
        host.settle();
        assertNull(host.service(LockerService.class));
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(1500);
        assertNotNull(host.service(LockerService.class));
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainCoverActivity);
        assertNotNull(DeviceMedia.playing());
    }

    @Test
    public void theAppStartedInTheFirstMinuteAfterBootStartsTheLockerWithItsCover() throws Exception {
        // Unlike Device.start this does not move the clock on by 61 s, so the app starts while
        // uptime is still under a minute.
        Host.ranBefore();
        host = new Host();
        DeviceMedia.install();
        // the App's start-up work runs on a thread of its own
        for (long end = System.currentTimeMillis() + 20000; host.service(LockerService.class) == null
                && System.currentTimeMillis() < end; ) {
            // Each step runs the host 100 ms; the loop ends once the service exists or 20 s of
            // wall time have passed, and a timeout surfaces as the assertNotNull below failing.
            host.run(100);
        }
        host.run(1500);
        assertNotNull(host.service(LockerService.class));
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainCoverActivity);
        assertNotNull(DeviceMedia.playing());
    }

    @Test
    public void screenOffStartsTheLockerThroughThePermanentService() throws Exception {
        host = Device.start();
        host.settle();
        assertNull(host.service(LockerService.class));
        // screenOff alone starts the service and brings up the cover activity, so both are
        // asserted before the screen comes back on; playback is only checked after screenOn and
        // 1.5 s.
        host.screenOff();
        assertNotNull(host.service(LockerService.class));
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainCoverActivity);
        host.screenOn();
        host.run(1500);
        assertNotNull(DeviceMedia.playing());
    }
}
