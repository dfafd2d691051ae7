package com.cmcm.livelock.media;

import android.content.Intent;

import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.media.ui.NewRecordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = DeviceMedia.Recorder.class)
public class ScratchI8c {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void explore() throws Exception {
        DeviceMedia.install();
        DeviceMedia.cameras();
        Host host = new Host();
        File track = new File(host.app().getFilesDir(), "tone.m4a");
        java.nio.file.Files.copy(getClass().getClassLoader().getResourceAsStream("standin/files/track1.m4a"), track.toPath());
        DeviceMedia.decode(track);
        System.out.println("XX perm=" + host.app().checkSelfPermission(android.Manifest.permission.CAMERA));
        host.startActivity(new Intent(host.app(), NewRecordActivity.class)
                .putExtra("extra_only_video", true).putExtra("extra_music_url", track.getPath()));
        System.out.println("XX top=" + host.top() + " req=" + shadowOf(host.top()).getLastRequestedPermission() + " cam=" + org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
    }
}
