package com.cmcm.livelock.start;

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

import static com.cmcm.livelock.start.Home.emptyShown;
import static com.cmcm.livelock.start.Home.feedSize;
import static com.cmcm.livelock.start.Home.tabs;
import static com.cmcm.livelock.start.Home.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With the server down the home shows what it has: with nothing stored, the code's default categories and
 * the feed's empty state; once a visit with the server up stored the rows, those rows from the database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerDownTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.setLatency(200);
    }

    @Test
    public void homeShowsDefaultsThenStoredRowsWhileTheServerIsDown() throws Exception {
        Host.ranBefore();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Host.SERVER.setDown(true);
        Host host = new Host();
        host.launch();
        until(host, () -> tabs(host).size() == 4 && emptyShown(host));
        assertEquals(Arrays.asList("Featured", "Popular", "Latest", "Classic"), tabs(host));
        host.run(200);
        host.shot(new File(System.getProperty("buildDir", "target"), "start/server-down-empty.png"));

        // a visit while the server is up stores the categories and the first page
        Host.SERVER.setDown(false);
        leave(host);
        host.launch();
        until(host, () -> tabs(host).size() == 3 && feedSize(host) == 20);

        Host.SERVER.setDown(true);
        leave(host);
        host.launch();
        until(host, () -> tabs(host).size() == 3 && feedSize(host) == 20);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Arrays.asList("Nature", "City", "Animals"), tabs(host));
        host.run(200);
        host.shot(new File(System.getProperty("buildDir", "target"), "start/server-down-stored.png"));
    }

    /** The user leaves the home with Back. */
    private static void leave(Host host) {
        host.back();
        assertNull(host.top());
    }
}
