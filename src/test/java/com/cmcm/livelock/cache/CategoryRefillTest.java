package com.cmcm.livelock.cache;

import android.net.ConnectivityManager;

import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;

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

/**
 * With auto-switch on, setting a market video as the lock screen makes the play list the video's
 * category (list type 1): the refill fetches and downloads that category, and the play list holds it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CategoryRefillTest {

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
    public void aCategoryPlayListIsRefilledFromItsCategory() throws Exception {
        host = new Host();
        host.launch();
        Phone.leaveApp(host);
        // What the preview screen does when the user sets a video of category 3 (City) as the lock screen
        LockerSettings.getInstance().setManualSetLockScreenCategory(3);
        PlayListManager.getInstance().preparePlayList(true, false);
        assertEquals(1, PlayListManager.getInstance().getListType());

        Phone.battery(host, 80, false);
        Phone.network(host, ConnectivityManager.TYPE_WIFI, 0);
        final File files = host.app().getFilesDir();
        Phone.await(host, "the city videos cached", new Callable<Boolean>() {
            public Boolean call() {
                return VideoInfoModel.getInstance().getNotPlayCount() == 3;
            }
        });
        List<String> ids = new ArrayList<>();
        for (VideoInfo v : Phone.playList(host)) {
            ids.add(v.getVideoId());
        }
        assertEquals("[1028, 1027, 1026]", ids.toString());
    }
}
