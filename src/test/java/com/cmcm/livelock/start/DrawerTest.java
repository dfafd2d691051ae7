/*
 * Checks the home in two ways. First, for each of the four drawer entries in order, the menu
 * button opens the drawer, and the row at that position must carry the expected title and open the
 * expected screen. Back then returns to the same home instance, and a second back closes the
 * drawer. Next, MainActivity is started with start_activity codes 3, 7, 2 and 4, and each must put
 * its screen on top over the same home. Codes 5 and 6 must leave the home on top with its first
 * tab selected. The home taken after launch is compared by identity throughout, so a recreated
 * home fails the test.
 */
package com.cmcm.livelock.start;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.activity.FeedbackActivity;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.CreationActivity;
import com.cmcm.livelock.settings.ui.activity.FavoriteActivity;
import com.cmcm.livelock.settings.ui.activity.HistoryActivity;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.settings.ui.activity.SettingsActivity;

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
import java.util.List;

import static com.cmcm.livelock.start.Home.feedSize;
import static com.cmcm.livelock.start.Home.tabs;
import static com.cmcm.livelock.start.Home.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home's side drawer opens from the menu button and each entry opens its screen; the start_activity
 * extra that other screens (the cover's shortcuts, the preview, the creations) send to the home routes to
 * the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DrawerTest {

    @BeforeClass
    public static void server() {
        // Sets a latency of 200 on the shared server for the whole class, before any test runs.
        Host.SERVER.setLatency(200);
    }

    @Test
    public void drawerEntriesAndStartExtrasOpenTheirScreens() throws Exception {
        Host.ranBefore();
        // Moves the system clock five minutes ahead before the host is created and launched.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Host host = new Host();
        host.launch();
        // Waits until the home shows three tabs and a feed of 20 items, so the drawer is used on a
        // fully loaded home.
        until(host, () -> tabs(host).size() == 3 && feedSize(host) == 20);
        // Kept to check, by identity, that every later return lands on this same home instance.
        Activity home = host.top();

        // screens and titles are parallel lists: index i of each belongs to the i-th row of the
        // menu.
        List<Class<?>> screens = Arrays.<Class<?>>asList(HistoryActivity.class, FavoriteActivity.class,
                CreationActivity.class, SettingsActivity.class);
        List<String> titles = Arrays.asList("History", "Favorites", "My creations", "Settings");
        for (int i = 0; i < screens.size(); i++) {
            host.view(R.id.ka).performClick();
            host.frames(500);
            DrawerLayout drawer = host.view(R.id.e0);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            if (i == 0) {
                host.shot(new File(System.getProperty("buildDir", "target"), "start/drawer.png"));
            }
            RecyclerView menu = host.view(R.id.e2);
            // The row is taken as the RecyclerView's child at position i, so all four rows must be
            // laid out as children when the drawer is open.
            assertEquals(titles.get(i), ((TextView) menu.getChildAt(i).findViewById(R.id.ip)).getText().toString());
            menu.getChildAt(i).performClick();
            host.settle();
            assertEquals(screens.get(i), host.top().getClass());
            host.back();
            assertTrue(host.top() == home);
            host.back(); // closes the drawer first
            host.frames(500);
            // The drawer is the view found before the screen opened, so this also shows that the
            // home kept the same drawer.
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            assertTrue(host.top() == home);
        }

        // codes[i] goes with screens[i]: 3 opens Settings, 7 Feedback, 2 Favorites and 4 the video
        // media store.
        int[] codes = {3, 7, 2, 4};
        screens = Arrays.<Class<?>>asList(SettingsActivity.class, FeedbackActivity.class, FavoriteActivity.class,
                VideoMediaStoreActivity.class);
        for (int i = 0; i < codes.length; i++) {
            // With CLEAR_TOP the existing home must take the extra; the identity check after back
            // shows that no new home replaced it.
            Intent intent = new Intent(host.app(), MainActivity.class).putExtra("start_activity", codes[i])
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            host.startActivity(intent);
            assertEquals(screens.get(i), host.top().getClass());
            host.back();
            assertTrue(host.top() == home);
        }
        // 5 and 6 (after a creation, after an upload) name tabs of the home itself: it stays, on its first tab
        for (int code : new int[]{5, 6}) {
            host.startActivity(new Intent(host.app(), MainActivity.class).putExtra("start_activity", code)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Identity again: codes 5 and 6 must neither open a screen nor replace the home.
            assertTrue(host.top() == home);
            assertEquals(0, host.<TabLayout>view(R.id.k_).getSelectedTabPosition());
        }
    }
}
