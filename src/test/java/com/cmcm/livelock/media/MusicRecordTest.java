package com.cmcm.livelock.media;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.media.ui.NewRecordActivity;
import com.cmcm.livelock.settings.ui.activity.VideoGuideActivity;
import com.cmcm.livelock.ui.MusicListActivity;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording with music: the music list of the server's tracks (download with its md5 checked, play and
 * pause) and the recorder that opens with the chosen track and records from the device's camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = DeviceMedia.Recorder.class)
public class MusicRecordTest {

    private final File shots = new File(System.getProperty("buildDir", "target"), "shots/media");
    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Before
    public void device() {
        DeviceMedia.install();
        DeviceMedia.cameras();
        host = new Host();
        // newly installed: the recorder's permissions are not granted yet
        shadowOf(host.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the app until the condition holds (network answers come in real time), at most 10 s. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.run(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean listed(String name) {
        return host.top() instanceof MusicListActivity && host.texts().contains(name);
    }

    private View pressed;
    private long pressedAt;

    /** The user puts a finger on the view and holds it past the long-press time. */
    private void press(View view) {
        pressed = view;
        pressedAt = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN);
        host.run(700);
    }

    /** The user lifts the finger (the display has kept drawing meanwhile). */
    private void release() {
        host.frames(50);
        touch(MotionEvent.ACTION_UP);
        host.run(300);
    }

    private void longPress(View view, long holdMillis) throws InterruptedException {
        press(view);
        Thread.sleep(holdMillis);
        release();
    }

    private void touch(int action) {
        int[] at = new int[2];
        pressed.getLocationInWindow(at);
        pressed.getRootView().dispatchTouchEvent(MotionEvent.obtain(pressedAt, SystemClock.uptimeMillis(), action,
                at[0] + pressed.getWidth() / 2f, at[1] + pressed.getHeight() / 2f, 0));
    }

    /** The music list's rows (5 built-in tracks, then the server's). */
    private RecyclerView rows() {
        return ((UltimateRecyclerView) host.view(R.id.e_)).get();
    }

    private View row(String name) {
        RecyclerView rows = rows();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.is)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String md5(String resource) throws Exception {
        File tmp = File.createTempFile("track", ".m4a");
        tmp.delete();
        java.nio.file.Files.copy(MusicRecordTest.class.getClassLoader().getResourceAsStream(resource), tmp.toPath());
        return md5(tmp);
    }

    @Test
    public void musicListDownloadsACheckedTrackAndPlaysIt() throws Exception {
        host.startActivity(new Intent(host.app(), VideoGuideActivity.class));
        host.view(R.id.ez).performClick();
        until(() -> listed("Track 3"));
        host.shot(new File(shots, "music.png"));
        List<String> texts = host.texts();
        assertTrue(texts.containsAll(Arrays.asList("Track 1", "Track 2", "Track 3")));
        assertEquals(8, rows().getAdapter().getItemCount());

        // the cover image: download, then play
        row("Track 1").findViewById(R.id.ir).performClick();
        File track = new File(host.app().getFilesDir(), "track1.m4a");
        until(() -> track.equals(DeviceMedia.playing()));
        assertEquals(md5("standin/files/track1.m4a"), md5(track));
        // a second tap pauses it, a third goes on
        row("Track 1").findViewById(R.id.ir).performClick();
        host.run(100);
        assertNull(DeviceMedia.playing());
        row("Track 1").findViewById(R.id.ir).performClick();
        host.run(100);
        assertEquals(track, DeviceMedia.playing());
    }

    @Test
    public void aTrackThatArrivesDamagedOrNotAtAllIsRefused() throws Exception {
        host.startActivity(new Intent(host.app(), MusicListActivity.class));
        until(() -> listed("Track 3"));
        Host.SERVER.setDamaged("track3.m4a", true);
        try {
            row("Track 3").performClick();
            until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            Host.SERVER.setDamaged("track3.m4a", false);
        }
        assertEquals(host.app().getString(R.string.bw), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(host.app().getFilesDir(), "track3.m4a").exists());
        assertTrue(host.top() instanceof MusicListActivity);

        // a built-in track the server does not have
        ShadowToast.reset();
        row("Halo").performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.app().getString(R.string.bw), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MusicListActivity);
        assertNull(DeviceMedia.playing());
    }

    @Test
    public void recorderOpensWithTheChosenTrackAndRecordsFromTheCamera() throws Exception {
        host.startActivity(new Intent(host.app(), MusicListActivity.class));
        until(() -> listed("Track 2"));
        // choosing a track that is not on the device downloads it first
        row("Track 2").performClick();
        until(() -> host.top() instanceof NewRecordActivity);
        File track = new File(host.app().getFilesDir(), "track2.m4a");
        assertEquals(track.getPath(), host.top().getIntent().getStringExtra("extra_music_url"));
        DeviceMedia.decode(track);
        host.answerPermissions(true);
        host.textures();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.shot(new File(shots, "record.png"));

        // a long press records while the track plays, from where the recording stands
        press(host.view(R.id.es));
        assertEquals(track, DeviceMedia.playing());
        assertEquals(View.GONE, host.view(R.id.eq).getVisibility());
        Thread.sleep(1000);
        release();
        assertNull(DeviceMedia.playing());
        File[] recorded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live.screen")
                .listFiles((d, name) -> name.startsWith("VID_") && name.endsWith(".mp4"));
        assertEquals(1, recorded.length);
        assertTrue(DeviceMedia.probe(recorded[0]).video);
        // the snippet is kept: the recording can be finished, but a track of 3 s never gives the 3 s a
        // video needs
        host.shot(new File(shots, "recorded.png"));
        assertEquals(View.VISIBLE, host.view(R.id.ep).getVisibility());
        host.view(R.id.ep).performClick();
        host.run(300);
        assertEquals(host.app().getString(R.string.g1), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof NewRecordActivity);
    }

    @Test
    public void withoutTheCameraPermissionNothingIsRecorded() throws Exception {
        File track = new File(host.app().getFilesDir(), "tone.m4a");
        java.nio.file.Files.copy(getClass().getClassLoader().getResourceAsStream("standin/files/track1.m4a"), track.toPath());
        DeviceMedia.decode(track);
        host.startActivity(new Intent(host.app(), NewRecordActivity.class)
                .putExtra("extra_only_video", true).putExtra("extra_music_url", track.getPath()));
        System.out.println("XX top=" + host.top() + " perm=" + host.app().checkSelfPermission(Manifest.permission.CAMERA) + " req=" + shadowOf(host.top()).getLastRequestedPermission() + " fin=" + host.top().isFinishing());
        host.answerPermissions(false);
        host.textures();
        longPress(host.view(R.id.es), 1000);
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live.screen").list());
        assertNull(DeviceMedia.playing());
        assertTrue(host.top() instanceof NewRecordActivity);
    }
}
