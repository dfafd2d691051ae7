package com.cmcm.livelock.cube;

import android.net.ConnectivityManager;

import com.cmcm.kinfoc2.NetworkType;
import com.cmcm.livelock.cache.Phone;
import com.cmcm.livelock.cache.VideoCloudController;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud config: the SDK fetches it from the stand-in when the background service starts and again
 * 20 s later; its update broadcast reaches CubeReceiver, and the values the code reads change (the
 * refill's network and battery rules, the notify_show file that DownloadFileService keeps).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CloudConfigUpdateTest {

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
    public void anUpdateBroadcastChangesTheValuesTheCodeReads() throws Exception {
        host = new Host();
        Phone.battery(host, 25, false);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        host.launch();
        final File notifyShow = new File(host.app().getFilesDir(), "notify_show.json");
        Phone.await(host, "notify_show.json of config version 1", new Callable<Boolean>() {
            public Boolean call() {
                return notifyShow.exists() && localVersion() == 1;
            }
        });
        assertTrue(LockerSettings.getInstance().getCubeUpdateOverTime() > 0);
        VideoCloudController rules = new VideoCloudController();
        assertFalse(rules.isNetworkAllowed(NetworkType.NETWORK_4G));
        assertFalse(rules.isBatteryLow());

        Host.SERVER.answer(CONFIG, "cloud_config_update.json");
        Phone.later(host, 20000);
        Phone.await(host, "notify_show.json of config version 2", new Callable<Boolean>() {
            public Boolean call() {
                return localVersion() == 2;
            }
        });
        assertTrue(Phone.count("GET files/notify_show.json") == 2);
        assertTrue(rules.isNetworkAllowed(NetworkType.NETWORK_4G));
        // 25 % is below the new threshold of 30 %
        assertTrue(rules.isBatteryLow());
    }

    private int localVersion() {
        return PrefsStore.getInstance(host.app()).getInt2("notify_show_version", -1);
    }
}
