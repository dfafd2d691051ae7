/*
 * Seeds a favorite row of an older encrypted version straight into the app's database. It opens
 * that row from the Favorites grid and checks that the older preview downloads the file from
 * Host.SERVER, then marks the video as current. The row is written after launch on a separate
 * connection, which is closed before the drawer opens Favorites, so the screen reads the row when
 * it loads. Each wait polls the file and a view's visibility on the app's clock.
 */
package com.cmcm.livelock.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.host.StandInServer;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivityOld;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A favorite kept from an earlier version of the app (encrypted version 1) opens the older preview, which
 * downloads it through DownloadVideoService and then sets it as the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class OldPreviewTest {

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
    public void oldFavoriteIsDownloadedByTheServiceAndSetAsLockScreen() throws Exception {
        // The clip's md5 names the downloaded file in the app's files directory, which is checked
        // below.
        String md5 = StandInServer.md5("clip1.mp4");
        host = Screens.start();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app().getDatabasePath("cmlockerapp.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // The download and frame URLs point at Host.SERVER's files, and the favorite flag puts the
        // row in Favorites. Encrypted version 1 is what sends the row to the older preview.
        ContentValues row = new ContentValues();
        row.put("video_id", "900");
        row.put("video_download_url", Host.SERVER.fileUrl("900-clip1.mp4"));
        row.put("video_frame_url", Host.SERVER.fileUrl("frame_city.png"));
        row.put("video_md5", md5);
        row.put("video_is_collected", 1);
        row.put("video_encrypted_version", 1);
        row.put("video_category_id", 3);
        db.insert("livelock_video_info", null, row);
        db.close();

        Screens.drawer(host, 1);
        // A plain click on the first picture opens the video; a long press would select it
        // instead.
        Screens.first(host, R.id.dq).performClick();
        host.settle();
        assertTrue(host.top() instanceof VideoPreviewActivityOld);
        FavoritesHistoryTest.shot(host, "old-preview.png");

        Screens.tap(host, R.id.fa);
        File file = new File(host.app().getFilesDir(), md5);
        // Waits up to 40 rounds of 500 ms, and stops only once both hold: the file exists and view
        // fc is no longer visible.
        for (int i = 0; i < 40 && (!file.exists() || host.view(R.id.fc).getVisibility() == View.VISIBLE); i++) {
            host.run(500);
        }
        assertTrue(file.exists());
        // The request log shows that the file came over the network from the seeded URL.
        assertTrue(Host.SERVER.getRequests().contains("GET files/900-clip1.mp4"));
        // the downloaded video is shown without the buttons: a tap plays it, a tap pauses it and shows them again
        for (int i = 0; i < 2 && Screens.find(host.top().getWindow().getDecorView(), R.id.fa) == null; i++) {
            // Screens.find returns null for views that are not shown, so the loop ends as soon as
            // fa is visible, after at most two clicks.
            host.view(R.id.el).performClick();
            host.settle();
        }
        Screens.tap(host, R.id.fa);
        host.run(500);
        // The marked current video must be the seeded id 900, and the older preview must have left
        // the top.
        assertEquals("900", VideoInfoModel.getInstance().getMarkedCurrentVideo().getVideoId());
        assertTrue(!(host.top() instanceof VideoPreviewActivityOld));
    }
}
