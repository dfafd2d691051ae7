package com.cmcm.livelock.media;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.media.ui.NewRecordActivity;
import com.cmcm.livelock.ui.MusicListActivity;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder: it opens with the chosen track and records from the device's camera while the track plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = DeviceMedia.Recorder.class)
public class RecordTest {

    private final File shots = new File(System.getProperty("buildDir", "target"), "shots/media");
    private final File recordings = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live.screen");
    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Before
    public void device() {
        host = Device.start();
        // newly installed: the recorder's permissions are not granted yet
        shadowOf(host.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void recorderOpensWithTheChosenTrackAndRecordsFromTheCamera() throws Exception {
        host.startActivity(new Intent(host.app(), MusicListActivity.class));
        Device.until(host, () -> host.texts().contains("Track 2"));
        // choosing a track that is not on the device yet downloads it first
        UltimateRecyclerView list = host.view(R.id.e_);
        for (int i = 0; i < list.get().getChildCount(); i++) {
            View row = list.get().getChildAt(i);
            if ("Track 2".contentEquals(((TextView) row.findViewById(R.id.is)).getText())) {
                row.performClick();
            }
        }
        Device.until(host, () -> host.top() instanceof NewRecordActivity);
        File track = new File(host.app().getFilesDir(), "track2.m4a");
        assertEquals(track.getPath(), host.top().getIntent().getStringExtra("extra_music_url"));
        DeviceMedia.decode(track);
        host.answerPermissions(true);
        host.textures();
        // the front camera
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.shot(new File(shots, "record.png"));

        // a long press records while the track plays, from where the recording stands
        Runnable lift = Device.press(host, host.view(R.id.es));
        assertEquals(track, DeviceMedia.playing());
        assertEquals(View.GONE, host.view(R.id.eq).getVisibility());
        // held for about a second of recording (the app times it by the wall clock)
        for (int i = 0; i < 250 && DeviceMedia.Recorder.recordingMillis() < 1000; i++) {
            Thread.sleep(20);
        }
        lift.run();
        assertNull(DeviceMedia.playing());
        File[] recorded = recordings.listFiles((dir, name) -> name.startsWith("VID_") && name.endsWith(".mp4"));
        assertEquals(1, recorded.length);
        assertTrue(DeviceMedia.probe(recorded[0]).video);
        host.shot(new File(shots, "recorded.png"));
        // the snippet is kept and the recording can be finished; with a track of 3 s it stays under
        // the 3 s a video needs
        assertEquals(View.VISIBLE, host.view(R.id.ep).getVisibility());
        host.view(R.id.ep).performClick();
        host.run(300);
        assertEquals(host.app().getString(R.string.g1), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof NewRecordActivity);
    }

    /**
     * The preview's surface is made while the permission is asked for, and it is kept while another screen is
     * over the recorder: both times the camera is opened on it and a press records.
     */
    @Test
    public void aSurfaceMadeBeforeTheGrantOrKeptOverAPauseGetsTheCamera() throws Exception {
        File track = new File(host.app().getFilesDir(), "tone.m4a");
        Files.copy(getClass().getClassLoader().getResourceAsStream("standin/files/track1.m4a"), track.toPath());
        DeviceMedia.decode(track);
        host.startActivity(new Intent(host.app(), NewRecordActivity.class)
                .putExtra("extra_only_video", true).putExtra("extra_music_url", track.getPath()));
        host.textures();
        host.answerPermissions(true);
        record();
        assertEquals(1, recordings.list().length);

        host.startActivity(new Intent(host.app(), MusicListActivity.class));
        host.back();
        assertTrue(host.top() instanceof NewRecordActivity);
        record();
        assertEquals(2, recordings.list().length);
    }

    /** A long press of about a second. */
    private void record() throws Exception {
        Runnable lift = Device.press(host, host.view(R.id.es));
        for (int i = 0; i < 250 && DeviceMedia.Recorder.recordingMillis() < 1000; i++) {
            Thread.sleep(20);
        }
        lift.run();
    }

    @Test
    public void withoutTheCameraPermissionNothingIsRecorded() throws Exception {
        File track = new File(host.app().getFilesDir(), "tone.m4a");
        Files.copy(getClass().getClassLoader().getResourceAsStream("standin/files/track1.m4a"), track.toPath());
        DeviceMedia.decode(track);
        host.startActivity(new Intent(host.app(), NewRecordActivity.class)
                .putExtra("extra_only_video", true).putExtra("extra_music_url", track.getPath()));
        host.answerPermissions(false);
        host.textures();
        Runnable lift = Device.press(host, host.view(R.id.es));
        Thread.sleep(1000);
        lift.run();
        assertNull(recordings.list());
        assertNull(DeviceMedia.playing());
        assertTrue(host.top() instanceof NewRecordActivity);
    }
}
