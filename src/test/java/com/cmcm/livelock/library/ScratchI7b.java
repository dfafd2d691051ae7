package com.cmcm.livelock.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.R;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.host.Host;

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
public class ScratchI7b {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void old() throws Exception {
        Host host = Screens.start();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app().getDatabasePath("cmlockerapp.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues v = new ContentValues();
        v.put("video_id", "old1");
        v.put("video_download_url", Host.SERVER.fileUrl("old1-clip1.mp4"));
        v.put("video_frame_url", Host.SERVER.fileUrl("frame_city.png"));
        v.put("video_md5", "0c1bdd1719876beb828602ddb3a5d8b4");
        v.put("video_is_collected", 1);
        v.put("video_collected_time", 1000L);
        v.put("video_encrypted_version", 1);
        v.put("video_category_id", 3);
        System.out.println("XX insert=" + db.insert("livelock_video_info", null, v));
        db.close();
        Screens.drawer(host, 1);
        System.out.println("XX top=" + host.top() + " rows=" + Screens.rows(host, R.id.dq));
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) Screens.waitFor(host, R.id.dq);
        grid.getChildAt(0).findViewById(R.id.ih).performClick();
        host.settle();
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i7-shots/old.png"));
        Screens.tap(host, R.id.fa);
        for (int i = 0; i < 10; i++) {
            host.run(300);
            System.out.println("XX texts=" + host.texts() + " loading=" + host.view(R.id.fc).getVisibility());
        }
        host.shot(new File("/tmp/i7-shots/old2.png"));
        System.out.println("XX requests=" + Host.SERVER.getRequests());
        host.view(R.id.el).performClick(); host.run(500);
        System.out.println("XX texts after tap1=" + host.texts());

        host.shot(new File("/tmp/i7-shots/old3.png"));
        Screens.tap(host, R.id.fa);
        host.run(1000);
        System.out.println("XX top=" + host.top() + " current=" + VideoInfoModel.getInstance().getMarkedCurrentVideo());
        System.out.println("XX requests=" + Host.SERVER.getRequests());
    }
}
