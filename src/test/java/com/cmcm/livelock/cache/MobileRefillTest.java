/*
 * Checks that on LTE mobile data the refill downloads nothing under the first configuration
 * served. It also checks that the refill downloads once the server answers with an updated
 * configuration and the app has fetched it again. The main looper is moved 20 s forward to trigger
 * the second fetch, and a new connectivity broadcast then prompts the refill. The @After hook
 * points the config path back to its first response file, so later tests start from it.
 */
package com.cmcm.livelock.cache;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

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
 * The cache refill on mobile data (4G) follows the cloud key key_allow_3g_4g_download_video: off (the
 * stand-in's first config), nothing downloads; on (the config the app fetches 20 s after its start),
 * the next network change downloads.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MobileRefillTest {

    private static final String CONFIG = "cloudconfig.example/config/get";

    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @After
    public void close() throws Exception {
        Host.SERVER.answer(CONFIG, "cloud_config.json");
        host.close();
    }

    @Test
    public void onMobileDataVideosDownloadOnlyWithTheCloudKeyOn() throws Exception {
        host = new Host();
        host.launch();
        Phone.leaveApp(host);
        Phone.battery(host, 80, false);
        Phone.network(host, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        Phone.idle(host);
        // Exactly one config request so far shows that the check for no downloads ran under the
        // first response.
        assertEquals(1, Phone.count("GET " + CONFIG));
        assertEquals("[]", Phone.videoRequests().toString());

        // This must be set before time moves forward, so that the second fetch receives the
        // updated file.
        Host.SERVER.answer(CONFIG, "cloud_config_update.json");
        Phone.later(host, 20000);
        Phone.await(host, "config fetched again", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.count("GET " + CONFIG) == 2;
            }
        });
        host.run(500);
        // The same network is announced again because the refill reacts to a network change, and
        // none came after the new config arrived.
        Phone.network(host, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        final File files = host.app().getFilesDir();
        Phone.await(host, "videos downloaded on 4G", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1020-clip2.mp4").exists();
            }
        });
    }
}
