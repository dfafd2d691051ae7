/*
 * Checks that the Creations screen lists the user's videos held by Host.SERVER and that a delete
 * made there reaches the server. myVideos reads u1's list straight from the server before and
 * after the delete. Screens drives the drawer, the long press that selects a video and the
 * confirming dialog.
 */
package com.cmcm.livelock.library;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.CreationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A signed-in user's Creations (drawer) list the videos the community server holds for the user; deleting
 * one takes it off the list and off the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CreationsTest {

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
    public void creationsListTheServersVideosOfTheUserAndDeleteThere() throws Exception {
        // The server must already hold at least one video of u1, or there would be nothing to
        // delete.
        List<String> mine = myVideos("u1");
        assertFalse(mine.isEmpty());
        host = Screens.device();
        Screens.signedIn(host, "u1", "Ann");
        host.launch();

        Screens.drawer(host, 2);
        assertTrue(host.top() instanceof CreationActivity);
        // Screens.rows waits up to 20 s of the app's clock for the grid to reach the expected size
        // and returns the size it ends with.
        assertEquals(mine.size(), Screens.rows(host, R.id.dq, mine.size()));
        Screens.select(host, R.id.dq);
        FavoritesHistoryTest.shot(host, "creations.png");
        Screens.tap(host, R.id.mr);
        Screens.answer(host, host.app().getString(R.string.as));

        // The grid loses the row within that wait; the server may take longer, which is why the
        // loop below polls it for up to 40 rounds of 500 ms.
        assertEquals(mine.size() - 1, Screens.rows(host, R.id.dq, mine.size() - 1));
        for (int i = 0; i < 40 && myVideos("u1").size() == mine.size(); i++) {
            host.run(500);
        }
        assertEquals(mine.size() - 1, myVideos("u1").size());
    }

    /**
     * Reads only the first page of 20 and returns each item's key in server order. The counts
     * compared above therefore hold only while u1 has at most 20 videos.
     */
    private static List<String> myVideos(String userId) throws Exception {
        JSONArray items = Screens.ask("locker.example/livelock/community/video/mylist",
                new JSONObject().put("userid", userId).put("page", 1).put("pagenum", 20)).getJSONObject("data").getJSONArray("items");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            keys.add(items.getJSONObject(i).getString("key"));
        }
        return keys;
    }
}
