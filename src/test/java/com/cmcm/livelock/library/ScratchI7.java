package com.cmcm.livelock.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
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
public class ScratchI7 {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    static void dump(Host host) throws Exception {
        java.lang.reflect.Field f = Host.class.getDeclaredField("stack");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder("XX stack:");
        for (Object e : (java.util.List<?>) f.get(host)) {
            java.lang.reflect.Field c = e.getClass().getDeclaredField("controller");
            c.setAccessible(true);
            Activity act = ((org.robolectric.android.controller.ActivityController<?>) c.get(e)).get();
            sb.append(" ").append(act.getClass().getSimpleName()).append(act.isFinishing() ? "(F)" : "");
        }
        System.out.println(sb);
    }

    @Test
    public void explore() throws Exception {
        Host host = Screens.start();
        Screens.tap(host, R.id.j8);
        dump(host);
        VideoInfo v = (VideoInfo) host.top().getIntent().getParcelableExtra("extra_video_info");
        System.out.println("XX video " + v.getVideoId() + " local=" + v.getVideoLocalPath() + " url=" + v.getVideoDownloadUrl() + " enc=" + v.getEncryptedVersion());
        View set = host.view(R.id.mg);
        java.lang.reflect.Field cf = host.top().getClass().getDeclaredField("currentVideo"); cf.setAccessible(true);
        VideoInfo cv = (VideoInfo) cf.get(host.top());
        System.out.println("XX cur local=" + cv.getVideoLocalPath() + " exists=" + (cv.getVideoLocalPath() == null ? null : new File(cv.getVideoLocalPath()).exists()));
        android.content.res.XmlResourceParser xp = host.top().getResources().getLayout(R.layout.cg);
        int ev; while ((ev = xp.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) { if (ev == org.xmlpull.v1.XmlPullParser.START_TAG && "ImageView".equals(xp.getName())) { for (int i = 0; i < xp.getAttributeCount(); i++) System.out.println("XX attr " + xp.getAttributeName(i) + "=" + xp.getAttributeValue(i)); } }
        System.out.println("XX set enabled=" + set.isEnabled() + " alpha=" + set.getAlpha() + " exists=" + new File(v.getVideoLocalPath()).exists() + " req=" + Host.SERVER.getRequests());
        set.performClick();
        for (int i = 0; i < 10; i++) {
            host.run(300);
            View arc = host.view(R.id.mh);
            System.out.println("XX arc vis=" + arc.getVisibility() + " progress=" + ((com.cmcm.livelock.ui.widget.ArcView) arc).getProgress());
        }
        host.shot(new File("/tmp/i7-shots/set.png"));
        VideoInfo cur = VideoInfoModel.getInstance().getMarkedCurrentVideo();
        System.out.println("XX current=" + cur);
        dump(host);
        System.out.println("XX services=" + host.service(com.cmcm.livelock.ui.cover.LockerService.class));
        host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run(3000);
        dump(host);
        host.shot(new File("/tmp/i7-shots/cover.png"));
        System.out.println("XX texts=" + host.texts());
        System.out.println("XX requests=" + Host.SERVER.getRequests());
    }
}
