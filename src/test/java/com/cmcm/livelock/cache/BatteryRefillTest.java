/*
 * Checks that a 15 % battery stops the cache refill while unplugged, and that connecting a charger
 * at the same level lets it download. First, twenty rounds of background work on Wi-Fi must
 * produce no video-list or file request. Then the sticky battery state changes to plugged in, the
 * power-connected broadcast is sent, and the test waits for a video file to appear.
 */
package com.cmcm.livelock.cache;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.cmcm.livelock.host.Host;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The refill's battery rule: below 20 % on battery nothing downloads; on a charger the threshold is
 * 5 %, and plugging it in (the system's broadcast, heard by the locker service) starts the refill.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class BatteryRefillTest {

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
    public void onALowBatteryOnlyACharger() throws Exception {
        Host.ranBefore();
        host = new Host();
        // The battery state is set before launch, so the app sees a low, unplugged level from the
        // start.
        Phone.battery(host, 15, false);
        host.launch();
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        Phone.idle(host);
        assertEquals("[]", Phone.videoRequests().toString());

        // The sticky state is updated before the broadcast, so anything that reads the battery on
        // hearing it already sees the charger.
        Phone.battery(host, 15, true);
        host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        final File files = host.app().getFilesDir();
        Phone.await(host, "a video downloaded on the charger", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1020-clip2.mp4").exists();
            }
        });
    }
}
