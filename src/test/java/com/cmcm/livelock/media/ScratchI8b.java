package com.cmcm.livelock.media;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.host.DeviceMedia;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.MusicListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ScratchI8b {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void explore() throws Exception {
        DeviceMedia.install();
        Host host = new Host();
        host.startActivity(new Intent(host.app(), MusicListActivity.class));
        host.run(2000);
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        System.out.println("XX req=" + Host.SERVER.getRequests());
        host.shot(new File("/tmp/i8-shots/music.png"));
        RecyclerView list = ((com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView) host.view(R.id.e_)).get();
        System.out.println("XX items=" + list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ir).performClick();
        for (int i = 0; i < 10; i++) { host.run(200); System.out.println("XX players=" + org.robolectric.shadows.ShadowMediaPlayer.class); }
        System.out.println("XX req=" + Host.SERVER.getRequests());
        System.out.println("XX files=" + java.util.Arrays.toString(host.app().getFilesDir().list()));
        host.shot(new File("/tmp/i8-shots/music2.png"));
    }
}
