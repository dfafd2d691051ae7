package com.cmcm.livelock.start;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.MainActivity;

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
import java.util.Arrays;

import static com.cmcm.livelock.start.Home.feed;
import static com.cmcm.livelock.start.Home.feedSize;
import static com.cmcm.livelock.start.Home.tabs;
import static com.cmcm.livelock.start.Home.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A later run (a new process after the first run left its version code): no permission guide; the home
 * shows the stand-in's categories as tabs and the first tab's videos with their frames, and scrolling the
 * feed loads the next page (category 2 has 25 videos, 20 a page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaterRunTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.setLatency(200);
    }

    @Test
    public void homeShowsCategoriesAndTheFeedPages() throws Exception {
        Host.ranBefore();
        // the device has been on for a while (within a minute of boot the App brings up the lock screen)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Host host = new Host();
        host.launch();
        until(host, () -> tabs(host).size() == 3 && feedSize(host) == 20);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Arrays.asList("Nature", "City", "Animals"), tabs(host));
        RecyclerView feed = feed(host);
        until(host, () -> feed.getChildCount() > 0 && ((ImageView) feed.getChildAt(0).findViewById(R.id.iy)).getDrawable() != null);
        host.run(200);
        host.shot(new File(System.getProperty("buildDir", "target"), "start/home.png"));

        // the user scrolls down the feed (each move tells the list's scroll listeners)
        until(host, () -> {
            feed.scrollBy(0, feed.getHeight());
            return feedSize(host) == 25;
        });
        assertTrue(Host.SERVER.getRequests().stream().anyMatch(r -> r.contains("cateid=2&pagenum=20&page=2")));
    }
}
