package com.cmcm.livelock.media;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.host.DeviceMedia;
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
public class ScratchI8 {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void explore() throws Exception {
        DeviceMedia.install();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File a = DeviceMedia.make(new File(dcim, "Camera/a.mp4"), 640, 360, 25);
        File b = DeviceMedia.make(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "b.mp4"), 320, 240, 5);
        System.out.println("XX " + DeviceMedia.scan(a) + " " + DeviceMedia.scan(b));
        Host host = new Host();
        host.startActivity(new Intent(host.app(), VideoMediaStoreActivity.class));
        host.run(1000);
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i8-shots/store.png"));
        RecyclerView list = host.view(R.id.f1);
        System.out.println("XX items=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount() + " vis=" + list.getVisibility() + " h=" + list.getHeight());
        android.database.Cursor c = host.app().getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, com.cmcm.livelock.album.VideoFolderLoader.VIDEO_PROJECTION, null, null, "date_added");
        while (c.moveToNext()) { System.out.println("XX row " + c.getString(1) + " " + c.getString(7) + " " + c.getLong(10) + " exists=" + new File(c.getString(1)).exists()); }
        list.getChildAt(0).performClick();
        host.run(1000);
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i8-shots/album.png"));
        RecyclerView grid = host.view(R.id.ex);
        grid.getChildAt(1).performClick();
        host.run(500);
        host.textures();
        host.run(1000);
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i8-shots/crop.png"));
        View dragger = host.view(R.id.jh);
        int w = dragger.getWidth();
        System.out.println("XX dragger w=" + w);
        drag(dragger, w - 10, 216);
        drag(dragger, 10, 54);
        host.run(500);
        System.out.println("XX texts=" + host.texts());
        host.textures();
        host.view(R.id.ms).performClick();
        for (int i = 0; i < 40 && host.top() instanceof com.cmcm.livelock.settings.ui.activity.VideoCropActivity; i++) {
            host.run(500);
        }
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i8-shots/preview.png"));
        java.lang.reflect.Field lt = host.top().getClass().getDeclaredField("launchType"); lt.setAccessible(true);
        System.out.println("XX launchType=" + lt.get(host.top()));
        try { host.view(R.id.mf).performClick(); } catch (Throwable t) { t.printStackTrace(System.out); }
        for (int i = 0; i < 10; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            android.content.Intent n = org.robolectric.Shadows.shadowOf(host.top()).peekNextStartedActivity();
            System.out.println("XX step " + i + " top=" + host.top() + " fin=" + host.top().isFinishing() + " next=" + n); }
        host.run(2000);
        System.out.println("XX top=" + host.top() + " texts=" + host.texts());
        host.shot(new File("/tmp/i8-shots/creation.png"));
    }

    static void drag(View v, float fromX, float toX) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float y = loc[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, loc[0] + fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, loc[0] + fromX + (toX - fromX) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, loc[0] + toX, y, 0));
    }
}
