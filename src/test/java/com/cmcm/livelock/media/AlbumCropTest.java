/*
 * Exercises the album, folder and crop screens on videos that DeviceMedia makes and scans into the
 * device's media store. It also checks the export that turns a picked video into a creation. Each
 * test gets a new host from Device.start, which close releases afterwards. The screens are started
 * directly with intents. Results are read from the views' adapters, the texts on screen and
 * DeviceMedia.probe of the files. The four tests cover listing and opening folders, trim-and-crop
 * export, what the album leaves out, and refusing a file that has no picture.
 */
package com.cmcm.livelock.media;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.activity.VideoAlbumActivity;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.ui.activity.CreationActivity;
import com.cmcm.livelock.settings.ui.activity.VideoCropActivity;
import com.cmcm.livelock.settings.ui.activity.VideoPreviewActivity2;
import com.cmcm.livelock.util.LockerFileUtils;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Making a video of the device's own footage: the album of its videos (MediaStore), one folder's videos,
 * the crop screen they open, and the trimmed and cropped export (ffmpeg) that becomes a creation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AlbumCropTest {

    /**
     * Screenshots of this class go under buildDir/shots/media, with buildDir defaulting to target.
     */
    private final File shots = new File(System.getProperty("buildDir", "target"), "shots/media");
    private Host host;

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Before
    public void device() {
        // Runs before each test, so no test sees another's screens; close releases this host after
        // it.
        host = Device.start();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Builds a file under a public external-storage directory of the given type, e.g.
     * DIRECTORY_DCIM with "Camera/long.mp4".
     */
    private static File dir(String type, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(type), name);
    }

    @Test
    public void albumListsFoldersAndTheCropScreenShowsThePickedVideo() throws Exception {
        // Two videos in DCIM/Camera and one in Movies make the two folders asserted below.
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Camera/long.mp4"), 640, 360, 25));
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Camera/short.mp4"), 320, 240, 4));
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_MOVIES, "trip.mp4"), 320, 240, 3));

        host.startActivity(new Intent(host.app(), VideoMediaStoreActivity.class).putExtra("extra_source", 1));
        // The album lists folders by name, so it counts as ready once both names are among the
        // screen's texts.
        Device.until(host, () -> host.texts().containsAll(Arrays.asList("Camera", "Movies")));
        host.shot(new File(shots, "album.png"));
        RecyclerView folders = host.view(R.id.f1);
        // There is one entry per folder, Camera and Movies, not one per video.
        assertEquals(2, folders.getAdapter().getItemCount());

        folders.getChildAt(0).performClick();
        host.run(500);
        assertTrue(host.top() instanceof VideoAlbumActivity);
        // back in the album, a folder opens again with the album's source
        host.back();
        host.run(300);
        folders.getChildAt(0).performClick();
        host.run(500);
        assertEquals(1, host.top().getIntent().getIntExtra("extra_source", -1));
        host.shot(new File(shots, "folder.png"));
        // The second text on the folder screen is the folder's name.
        assertEquals("Camera", host.texts().get(1));
        RecyclerView grid = host.view(R.id.ex);
        // a date header, then the folder's two videos
        assertEquals(3, grid.getAdapter().getItemCount());

        // Child 1 is the first video, because child 0 is the date header.
        grid.getChildAt(1).performClick();
        host.run(500);
        host.textures();
        assertTrue(host.top() instanceof VideoCropActivity);
        VideoData picked = host.top().getIntent().getParcelableExtra("extra_video_info_data");
        assertTrue(picked.getData().contains("/Camera/"));
        // Rounds the duration up to whole seconds, e.g. 4001 ms gives (4001 + 999) / 1000 = 5.
        long seconds = (DeviceMedia.probe(new File(picked.getData())).durationMs + 999) / 1000;
        // a thumbnail a second; the trim window takes 20 s at most
        RecyclerView strip = host.view(R.id.jg);
        assertEquals(seconds, strip.getAdapter().getItemCount());
        // a cell shows its placeholder under an overlay until its frame is there
        Device.until(host, () -> ((ImageView) strip.getChildAt(0).findViewById(R.id.ie)).getDrawable() == null);
        // Once the overlay's drawable is gone, the cell's frame bitmap must be 128 pixels wide.
        assertEquals(128, ((BitmapDrawable) ((ImageView) strip.getChildAt(0).findViewById(R.id.cd)).getDrawable()).getBitmap().getWidth());
        // The shown window is the video's length capped at 20 s, written as 00:ss; e.g. a 25 s
        // video shows 00:20 and a 4 s one shows 00:04.
        assertTrue(host.texts().contains(String.format("00:%02d", Math.min(20, seconds))));
        host.shot(new File(shots, "crop.png"));
    }

    @Test
    public void trimmingAndCroppingExportsTheChosenPartAsACreation() throws Exception {
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Camera/beach.mp4"), 640, 360, 25));
        host.startActivity(new Intent(host.app(), CreationActivity.class));
        // Starting the album from Creations lets the test end back on that screen after the
        // export.
        host.view(R.id.ak).performClick();
        Device.until(host, () -> host.texts().contains("Camera"));
        ((RecyclerView) host.view(R.id.f1)).getChildAt(0).performClick();
        host.run(500);
        ((RecyclerView) host.view(R.id.ex)).getChildAt(1).performClick();
        host.run(500);
        host.textures();

        // the trim window from second 2 to second 8 (a cell of the strip is a second)
        View dragger = host.view(R.id.jh);
        // The dragger's width spans 20 cells, so one cell is a twentieth of it, e.g. a 300 px
        // dragger gives 15 px per cell.
        int cell = dragger.getWidth() / 20;
        // Drags the right handle (grabbed 5 px in from the right edge) to 8 cells, then the left
        // handle to 2 cells. That gives a 6 s window, shown as 00:06.
        Device.drag(host, dragger, dragger.getWidth() - 5, 8 * cell);
        Device.drag(host, dragger, 5, 2 * cell);
        host.run(300);
        assertTrue(host.texts().contains("00:06"));
        // the picture is cut to the screen's shape
        View picture = host.view(R.id.iw);
        // The expected width keeps the picture view's aspect at the output height of 360, with
        // integer division, e.g. a 300 by 500 view gives 360 * 300 / 500 = 216.
        int cropWidth = 360 * picture.getWidth() / picture.getHeight();
        host.textures();
        host.view(R.id.ms).performClick();
        Device.until(host, () -> host.top() instanceof VideoPreviewActivity2);
        // Only .mp4 files in the app's video folder are counted, and there must be exactly one.
        File[] clips = LockerFileUtils.getVideoDir(host.app()).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);
        DeviceMedia.Probe clip = DeviceMedia.probe(clips[0]);
        // The duration may be off from the 6 s window by up to 100 ms; the width and height must
        // match the crop exactly.
        assertEquals(6000, clip.durationMs, 100);
        assertEquals(cropWidth, clip.width);
        assertEquals(360, clip.height);

        host.view(R.id.mf).performClick();
        host.run(1000);
        assertTrue(host.top() instanceof CreationActivity);
        host.shot(new File(shots, "creations.png"));
        // The new clip is the only creation listed.
        assertEquals(1, ((RecyclerView) host.view(R.id.dq)).getAdapter().getItemCount());
    }

    @Test
    public void albumLeavesOutShortMissingAndOtherVideos() throws Exception {
        // Three videos the album must drop: one in the Short folder, one whose file is deleted
        // after scanning, and one with a .mkv name.
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Short/one-second.mp4"), 320, 240, 1));
        File gone = DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Gone/deleted.mp4"), 320, 240, 3);
        DeviceMedia.scan(gone);
        gone.delete();
        File mkv = dir(Environment.DIRECTORY_MOVIES, "Other/film.mkv");
        // The file is made as .mp4 and then renamed, so only its name differs from a video that
        // would be listed.
        DeviceMedia.make(new File(mkv.getParentFile(), "film.mp4"), 320, 240, 3).renameTo(mkv);
        DeviceMedia.scan(mkv);

        host.startActivity(new Intent(host.app(), VideoMediaStoreActivity.class));
        // With all three left out, the album shows its empty message.
        Device.until(host, () -> host.texts().contains("No videos found"));
        host.view(R.id.mf).performClick();
        host.run(200);

        // Another video in the same Short folder makes that folder appear, while Gone and Other
        // must still stay out.
        DeviceMedia.scan(DeviceMedia.make(dir(Environment.DIRECTORY_DCIM, "Short/three-seconds.mp4"), 320, 240, 3));
        host.startActivity(new Intent(host.app(), VideoMediaStoreActivity.class));
        Device.until(host, () -> host.texts().contains("Short"));
        List<String> texts = host.texts();
        assertFalse(texts.contains("Gone") || texts.contains("Other") || texts.contains("No videos found"));
        // Short is then the only folder.
        assertEquals(1, ((RecyclerView) host.view(R.id.f1)).getAdapter().getItemCount());
    }

    @Test
    public void aFileWithoutPictureIsRefusedByTheCropScreen() throws Exception {
        // An audio track is copied under a .mp4 name and given the type video/mp4, so only its
        // contents lack a picture.
        File sound = new File(host.app().getFilesDir(), "tone.mp4");
        Files.copy(getClass().getClassLoader().getResourceAsStream("standin/files/track1.m4a"), sound.toPath());
        DeviceMedia.decode(sound);
        VideoData data = new VideoData();
        data.setData(sound.getPath());
        data.setMimeType("video/mp4");
        // The crop screen is started with the data directly, without going through the album.
        host.startActivity(new Intent(host.app(), VideoCropActivity.class).putExtra("extra_video_info_data", data));
        // The refusal is checked in two ways: the text of the latest toast, and the crop screen no
        // longer being on top.
        assertEquals(host.app().getString(R.string.fy), ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof VideoCropActivity);
    }
}
