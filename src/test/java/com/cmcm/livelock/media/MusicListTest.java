/*
 * Drives the app's music screens end to end on a simulated device: each test gets a new Host from
 * Device.start and closes it afterwards. The test goes from the guide screen to the music list and
 * waits for the server's tracks. It then checks two taps that must be refused with a toast, and a
 * cover tap that downloads, verifies and plays a track. The row helper finds a visible row by its
 * exact title, and refused turns one refused tap into a set of assertions. Screenshots are written
 * under the build directory.
 */
package com.cmcm.livelock.media;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.host.StandInServer;
import com.cmcm.livelock.settings.ui.activity.VideoGuideActivity;
import com.cmcm.livelock.ui.MusicListActivity;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;
import com.cmcm.livelock.util.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The music list: the server's tracks after the built-in ones, a track's download with its md5 checked, play and pause. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MusicListTest {

    /**
     * When the buildDir property is unset, screenshots go to target/shots/media.
     */
    private final File shots = new File(System.getProperty("buildDir", "target"), "shots/media");
    /**
     * Set in device() before each test and closed in close() after it, so no app state carries
     * from one test to the next.
     */
    private Host host;

    @BeforeClass
    public static void server() {
        // Reading Host.SERVER initializes the Host class, if that has not happened yet, before any
        // test builds a device.
        Host.SERVER.getBase();
    }

    @Before
    public void device() {
        host = Device.start();
    }

    @After
    public void close() {
        host.close();
    }

    /** The shown row of the track with this name. */
    private View row(String name) {
        // Only the children the RecyclerView has laid out are searched, so a row scrolled off
        // screen is not found.
        RecyclerView rows = ((UltimateRecyclerView) host.view(R.id.e_)).get();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The first row whose title text equals the name exactly is returned; when none
            // matches, an AssertionError is thrown rather than null returned.
            if (name.equals(((TextView) row.findViewById(R.id.is)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void refused(String name) throws InterruptedException {
        // Clearing earlier toasts means the wait below can only be met by a toast raised after
        // this click.
        ShadowToast.reset();
        row(name).performClick();
        Device.until(host, () -> ShadowToast.getLatestToast() != null);
        assertEquals(host.app().getString(R.string.bw), ShadowToast.getTextOfLatestToast());
        // A refused tap must leave the music list on top, not open another screen.
        assertTrue(host.top() instanceof MusicListActivity);
    }

    @Test
    public void musicListDownloadsACheckedTrackAndPlaysIt() throws Exception {
        host.startActivity(new Intent(host.app(), VideoGuideActivity.class));
        host.shot(new File(shots, "guide.png"));
        host.view(R.id.ez).performClick();
        // Both conditions are polled together because the list activity may be on top before the
        // server's answer has filled in its rows.
        Device.until(host, () -> host.top() instanceof MusicListActivity && host.texts().contains("Track 3"));
        host.shot(new File(shots, "music.png"));
        assertTrue(host.texts().containsAll(Arrays.asList("Halo", "Track 1", "Track 2", "Track 3")));
        // The adapter holds 8 items, more than the four titles checked above, which fixes the full
        // length of the list.
        assertEquals(8, ((UltimateRecyclerView) host.view(R.id.e_)).get().getAdapter().getItemCount());

        // a track that arrives damaged fails its md5 check, one the server lacks fails too
        Host.SERVER.setDamaged("track3.m4a", true);
        // The finally block restores the file even when the assertion fails, so later steps
        // download an intact copy.
        try {
            refused("Track 3");
        } finally {
            Host.SERVER.setDamaged("track3.m4a", false);
        }
        // A download that fails its check leaves no file behind in the app's files directory.
        assertFalse(new File(host.app().getFilesDir(), "track3.m4a").exists());
        refused("Halo");

        // the cover image downloads the track, then plays it
        File track = new File(host.app().getFilesDir(), "track1.m4a");
        row("Track 1").findViewById(R.id.ir).performClick();
        // Polls until the file DeviceMedia reports as playing is the downloaded track, which shows
        // the download finished before playback began.
        Device.until(host, () -> track.equals(DeviceMedia.playing()));
        // The stored file must hash to the md5 the server reports for the same name, so a partial
        // or altered download fails here.
        assertEquals(StandInServer.md5("track1.m4a"), Md5Utils.md5OfFile(track));
        // tapped again it pauses, and a third time it goes on
        row("Track 1").findViewById(R.id.ir).performClick();
        // Running the host for 100 ms lets the app handle the tap before the player state is read;
        // null below means nothing is playing.
        host.run(100);
        assertNull(DeviceMedia.playing());
        row("Track 1").findViewById(R.id.ir).performClick();
        host.run(100);
        assertEquals(track, DeviceMedia.playing());
    }
}
