package com.cmcm.livelock.library;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivity2;
import com.cmcm.livelock.ui.cover.MainCoverActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * "Set as lock screen" in the preview of a feed video downloads the video with its progress on the button's
 * arc and makes it the current video; the cover of the next screen-off plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LockScreenTest {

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
    public void setAsLockScreenDownloadsTheVideoAndTheCoverPlaysIt() throws Exception {
        // a later run of the app (the locker is on) on a device that has been up for more than a minute
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        host = Screens.device();
        DeviceMedia.install();
        host.launch();
        Screens.tap(host, R.id.j8);
        assertTrue(host.top() instanceof VideoPreviewActivity2);
        VideoInfo video = host.top().getIntent().getParcelableExtra("extra_video_info");
        File file = new File(video.getVideoLocalPath());
        assertFalse(file.exists());

        Screens.tap(host, R.id.mg);
        for (int i = 0; i < 40 && !video.getVideoId().equals(VideoInfoModel.getInstance().getCurrentVideoId()); i++) {
            host.run(500);
        }
        assertEquals(video.getVideoId(), VideoInfoModel.getInstance().getCurrentVideoId());
        assertTrue(file.exists());

        host.screenOff();
        host.screenOn();
        host.run(1500);
        assertTrue(host.top() instanceof MainCoverActivity);
        FavoritesHistoryTest.shot(host, "cover.png");
        assertEquals(file, DeviceMedia.playing());
    }
}
