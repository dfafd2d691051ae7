package com.cmcm.livelock.settings;

import android.content.Intent;
import android.os.SystemClock;

import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.ui.RatingGuideActivity;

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
public class I6ScratchTest {
    @BeforeClass
    public static void server() { Host.SERVER.getBase(); }

    @Test
    public void probe() throws Exception {
        Host host = new Host();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        System.out.println("I6S t=" + SystemClock.uptimeMillis());
        host.startActivity(new Intent(host.app(), RatingGuideActivity.class));
        System.out.println("I6S t=" + SystemClock.uptimeMillis() + " " + host.top());
        for (int i = 0; i < 10; i++) {
            host.run(50);
            System.out.println("I6S t=" + SystemClock.uptimeMillis() + " " + host.top());
            if (i == 5) host.shot(new File("/tmp/i6-shots/rating.png"));
        }
    }
}
