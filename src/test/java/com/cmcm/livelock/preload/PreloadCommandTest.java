package com.cmcm.livelock.preload;

import android.net.ConnectivityManager;

import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The preloader's commands: while the app's home screen is shown (pause command) a Wi-Fi connection
 * downloads nothing; leaving the screen (resume command) starts the refill.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PreloadCommandTest {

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
    public void theHomeScreenPausesTheRefillAndLeavingItResumesIt() throws Exception {
        // a later start of the app on a phone that has been up for more than a minute: the home screen opens
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        host = new Host();
        Phone.battery(host, 80, false);
        host.launch();
        assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        Phone.idle(host);
        assertEquals("[]", Phone.videoRequests().toString());

        host.back();
        final File files = host.app().getFilesDir();
        Phone.await(host, "a video downloaded after leaving the home screen", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1020-clip2.mp4").exists();
            }
        });
    }
}
