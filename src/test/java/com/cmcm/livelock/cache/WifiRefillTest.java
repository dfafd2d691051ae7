package com.cmcm.livelock.cache;

import android.net.ConnectivityManager;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.host.StandInServer;
import com.cmcm.livelock.util.Md5Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The cache refill on Wi-Fi: when the phone joins a Wi-Fi network with the battery above the threshold
 * and fewer cached videos than the minimum (5), new market videos are downloaded from the stand-in;
 * each must pass its md5 before it joins the play list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class WifiRefillTest {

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
    public void onWifiVerifiedVideosJoinThePlayListAndACorruptOneIsDropped() throws Exception {
        host = new Host();
        host.launch();
        Phone.leaveApp(host);
        Phone.battery(host, 80, false);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);

        final File files = host.app().getFilesDir();
        Phone.await(host, "videos cached", new Callable<Boolean>() {
            public Boolean call() {
                return new File(files, "1016-clip1.mp4").exists() && new File(files, "1017-clip2.mp4").exists()
                        && new File(files, "1019-clip1.mp4").exists() && new File(files, "1020-clip2.mp4").exists()
                        && Phone.count("GET files/1018-") >= 3;
            }
        });
        // The list gives 1018 an md5 its file does not have: the download (tried 3 times) is deleted,
        // no temp file stays.
        assertFalse(new File(files, "1018-clip3.mp4").exists());
        assertFalse(new File(files, "1018-clip3.mp4.temp").exists());

        // the play list: the cached videos first, newest first, each with the file the list's md5 names
        List<String> cached = new ArrayList<>();
        for (VideoInfo v : Phone.playList(host)) {
            File file = new File(v.getVideoLocalPath());
            if (file.exists()) {
                cached.add(v.getVideoId());
                assertEquals(StandInServer.md5(file.getName().substring(5)), Md5Utils.md5OfFile(file));
            }
        }
        assertEquals("[1020, 1019, 1017, 1016]", cached.subList(0, 4).toString());
        assertFalse(cached.contains("1018"));
    }
}
