package com.cmcm.livelock.host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command (see README): starts the server stand-in, lets Robolectric create the App from the
 * manifest, starts the launcher activity as the launcher does, runs the main looper, and writes a PNG of
 * the screen and the texts on it to target/start/. The device has been on for a few minutes; the servers
 * answer after a network's delay. By default
 * this is the first run after installing; -Dstart.run=2 is a later run: a new process after a first run,
 * which left its version code in the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @BeforeClass
    public static void server() {
        Host.SERVER.setLatency(200);
    }

    @Test
    public void start() throws Exception {
        if (Integer.getInteger("start.run", 1) >= 2) {
            Host.ranBefore();
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        Host host = new Host();
        host.launch();
        // the looper's clock keeps step with real time, in which the background work (network, database) runs
        for (long t = 0; t < Long.getLong("start.millis", 5000); t += 100) {
            host.run(100);
            Thread.sleep(100);
        }
        File dir = new File(System.getProperty("buildDir", "target"), "start");
        host.shot(new File(dir, "screen.png"));
        String texts = host.top().getClass().getName() + "\n" + String.join("\n", host.texts()) + "\n";
        Files.write(new File(dir, "screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }
}
