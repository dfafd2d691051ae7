/*
 * Follows one feed video from its preview into the Favorites and History grids and back out again.
 * After the preview, the test checks the flags on the video's database row. It then deletes the
 * video from each grid through a long-press selection and the confirming dialog. Each step is
 * checked both on screen and, through flag, in the database. shot and flag are package-level
 * helpers that the other tests of this package also use.
 */
package com.cmcm.livelock.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.dao.VideoInfoDao;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.FavoriteActivity;
import com.cmcm.livelock.settings.ui.activity.HistoryActivity;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivity2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A video of the feed, favorited and watched in its preview, is listed in Favorites and in History (drawer);
 * a long press and the confirmed delete take it off the list and out of the database.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FavoritesHistoryTest {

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
    public void favoritedAndWatchedVideoIsListedAndDeleted() throws Exception {
        // Screens.start grants notification access and launches the app, so the home feed is on
        // top.
        host = Screens.start();
        Screens.tap(host, R.id.j8);
        assertTrue(host.top() instanceof VideoPreviewActivity2);
        String videoId = ((VideoInfo) host.top().getIntent().getParcelableExtra("extra_video_info")).getVideoId();
        Screens.tap(host, R.id.me);
        host.back();
        // an empty selection deletes no row
        new VideoInfoDao(host.app()).deleteVideos(new ArrayList<VideoInfo>());
        // A value of 1 means the row exists with its favorite flag set; flag fails outright if
        // there is no row for the id.
        assertEquals(1, flag(host.app(), videoId, "video_is_collected"));

        Screens.drawer(host, 1);
        assertTrue(host.top() instanceof FavoriteActivity);
        assertEquals(1, Screens.rows(host, R.id.dq, 1));
        shot(host, "favorites.png");
        Screens.select(host, R.id.dq);
        Screens.tap(host, R.id.mr);
        Screens.answer(host, host.app().getString(R.string.as));
        assertEquals(0, Screens.rows(host, R.id.dq, 0));
        // Removing the favorite clears the flag but leaves the row in place, because flag still
        // finds it; History is checked on the same row next.
        assertEquals(0, flag(host.app(), videoId, "video_is_collected"));
        host.back();

        // Entry 0 of the drawer opens History, where watching the preview left the same video.
        Screens.drawer(host, 0);
        assertTrue(host.top() instanceof HistoryActivity);
        assertEquals(1, Screens.rows(host, R.id.dx, 1));
        shot(host, "history.png");
        Screens.select(host, R.id.dx);
        Screens.tap(host, R.id.mr);
        Screens.answer(host, host.app().getString(R.string.as));
        assertEquals(0, Screens.rows(host, R.id.dx, 0));
        // After the history delete the row still exists (flag asserts moveToFirst), with its
        // history flag at 0.
        assertEquals(0, flag(host.app(), videoId, "video_is_history"));
    }

    /**
     * Writes the picture to buildDir/library/ (buildDir defaults to target), next to the other
     * shots of this package.
     */
    static void shot(Host host, String name) throws Exception {
        host.shot(new File(System.getProperty("buildDir", "target"), "library/" + name));
    }

    /**
     * Opens the app's database read-only on its own connection and returns the first matching
     * row's column as an int. A missing row fails the assertion. The column name is pasted into
     * the SQL, so callers pass only known column names. The finally block closes the database even
     * when the assertion throws.
     */
    static int flag(Context app, String videoId, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cmlockerapp.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM livelock_video_info WHERE video_id = ?", new String[]{videoId})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
